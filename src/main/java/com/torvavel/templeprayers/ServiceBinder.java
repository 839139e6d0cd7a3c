/*
 * getService returns the instance given at construction; the package-private constructor lets only
 * classes in this package create one.
 */
package com.torvavel.templeprayers;

import android.app.Service;
import android.os.Binder;

/**
 * The binder that the app's bound services return from onBind: it hands the service itself to
 * a client in the same process.
 */
public class ServiceBinder<S extends Service> extends Binder {

	private final S service;

	ServiceBinder(S service) {
		this.service = service;
	}

	public S getService() {
		return service;
	}
}
