/*
 * Three constants with no fields or methods.
 */
package com.torvavel.templeprayers;

/** Play orders as PlayOrderSwitchMap and EnumSwitchMaps2/3 switch over them. */
enum PlayOrder {
	RANDOM, SEQUENTIAL, SHUFFLE
}
