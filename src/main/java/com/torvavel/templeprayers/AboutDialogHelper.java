package com.torvavel.templeprayers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogHelper {

	private static String getVersionName( Context context ) {

		// Stays empty if the package lookup throws, so the version line then shows with a blank
		// version.
		String versionName = "";

		try {
			// Looks up this app's own package, so the name should always be found; versionName
			// comes from the installed package info.
			PackageInfo pi = context.getPackageManager().getPackageInfo( context.getPackageName(), PackageManager.GET_META_DATA );
			versionName = pi.versionName;
		} catch ( PackageManager.NameNotFoundException e ) {
		}

		return versionName;
	}

	static AlertDialog createAboutDialog( Context context ) {

		final String title = context.getString( R.string.about_dialog_title, context.getString( R.string.app_name ) );

		// The themed context is used both to inflate the layout and to build the dialog, so views
		// and dialog share the AboutDialog style; string lookups keep the plain context.
		Context themedContext = new ContextThemeWrapper( context, R.style.AboutDialog );
		View layout = View.inflate( themedContext, R.layout.about_dialog, null );

		TextView version = (TextView) layout.findViewById( R.id.app_version );
		if ( version != null ) {
			// Html.fromHtml renders markup in the formatted string, for example the bold argument
			// passed for the developer line.
			version.setText( Html.fromHtml( context.getString(
					R.string.about_dialog_app_version, getVersionName( context ) ) ) );
		}

		TextView developer = (TextView) layout.findViewById( R.id.app_developer );
		if ( developer != null ) {
			developer.setText( Html.fromHtml( context.getString(
					R.string.about_dialog_developed_by, "<b>appmaker</b>" ) ) );
			developer.setVisibility( View.VISIBLE );
		}

		TextView build = (TextView) layout.findViewById( R.id.build_version );
		if ( build != null ) {
			build.setText( context.getString(
					R.string.about_dialog_build_version, "4.5.0/328" ) );
		}

		TextView copyright = (TextView) layout.findViewById( R.id.copyright );
		if ( copyright != null ) {
			copyright.setText( context.getString( R.string.about_dialog_copyright, "2015" ) );
		}

		View separator = layout.findViewById( R.id.about_separator );
		if ( separator != null ) {
			separator.setVisibility( View.VISIBLE );
		}

		View andromo = layout.findViewById( R.id.about_andromo );
		if ( andromo != null ) {
			andromo.setVisibility( View.GONE );
		}

		View andromoLogo = layout.findViewById( R.id.andromo_logo );
		if ( andromoLogo != null ) {
			andromoLogo.setVisibility( View.GONE );
		}

		View andromoText = layout.findViewById( R.id.andromo_banner );
		if ( andromoText != null ) {
			andromoText.setVisibility( View.GONE );
		}

		TextView customText = (TextView) layout.findViewById( R.id.custom_text );
		if ( customText != null ) {
			customText.setText( Html.fromHtml( context.getString(
					R.string.about_dialog_custom_text ) ) );
			final String failedToOpenUrl = context.getString( R.string.failed_to_open_url );
			// init runs before createMovementMethod on every dialog creation; the resulting
			// movement method makes links in the custom text respond to taps and is given the
			// localized failure message.
			LinkMovementFactory.init();
			customText.setMovementMethod( LinkMovementFactory.createMovementMethod( failedToOpenUrl ) );
			customText.setVisibility( View.VISIBLE );
		}

		// Counts a screen view each time the dialog is built, not each time it is shown.
		AnalyticsHelper.trackScreen();
		View noticeView = layout.findViewById( R.id.analytics_notice );
		if ( noticeView != null ) {
			noticeView.setVisibility( View.GONE );
		}

		// A null listener on the OK button still dismisses the dialog, as AlertDialog buttons do
		// by default.
		return new AlertDialog.Builder( themedContext )
				.setTitle( title )
				.setView( layout )
				.setPositiveButton( android.R.string.ok, null )
				.setIcon( R.drawable.ic_launcher_icon )
				.create();
	}
}
