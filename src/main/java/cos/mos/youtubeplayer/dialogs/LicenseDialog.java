/*
 * Shows a dialog that credits a track, its artist and its license, with the artist and license
 * lines rendered from HTML so that their links can be tapped. newInstance packs the five strings
 * into a Bundle and hands it to g. b later reads them back through k() into the fields. a then
 * builds the content view from those fields and wraps it in an AlertDialog styled with MyDialog.
 * buildContentView relies on b having filled the fields; if k() returned null, they all stay null.
 */
package cos.mos.youtubeplayer.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cos.mos.youtubeplayer.R;

public class LicenseDialog extends DialogFragment {

    // Define arguments to be passed to this Dialog.
    private static final String ARG_NAME = "name";
    private static final String ARG_ARTIST = "artist";
    private static final String ARG_LICENSE = "license";
    private static final String ARG_ARTIST_URL = "artistUrl";
    private static final String ARG_LICENSE_URL = "licenseUrl";

    // Class Members
    private String trackName, artistName, licenseName;
    private String artistUrl, licenseUrl;

    /**
     * Each value is stored under its ARG_ key. A null argument is stored as null and is read back
     * as null.
     */
    public static LicenseDialog newInstance(String name, String artist, String license,
                                            String artistUrl, String licenseUrl) {
        LicenseDialog f = new LicenseDialog();

        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        args.putString(ARG_ARTIST, artist);
        args.putString(ARG_LICENSE, license);
        args.putString(ARG_ARTIST_URL, artistUrl);
        args.putString(ARG_LICENSE_URL, licenseUrl);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The getString lookups only run when k() is non-null; otherwise every field keeps its
        // default of null.
        if (getArguments() != null) {
            trackName = getArguments().getString(ARG_NAME);
            artistName = getArguments().getString(ARG_ARTIST);
            licenseName = getArguments().getString(ARG_LICENSE);
            artistUrl = getArguments().getString(ARG_ARTIST_URL);
            licenseUrl = getArguments().getString(ARG_LICENSE_URL);
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        // View neu erzeugen
        View rds = buildContentView();

        return new AlertDialog.Builder(getContext(), R.style.MyDialog)
            .setView(rds)
            .setPositiveButton(R.string.ok, null)
            .create();
    }

    private View buildContentView() {

        // Inflating through a wrapper with the same MyDialog style makes the content pick up the
        // dialog's theme. The null parent means the layout root's own layout params are not
        // applied.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getContext(), R.style.MyDialog);
        LayoutInflater localInflater = LayoutInflater.from(contextThemeWrapper);
        View rds = localInflater.inflate(R.layout.fragment_cc0_info_dialog, null);

        final TextView name = (TextView) rds.findViewById(R.id.fragment_cc0_info_dialog_name);
        final TextView artist = (TextView) rds.findViewById(R.id.fragment_cc0_info_dialog_artist);
        final TextView license = (TextView) rds.findViewById(R.id.fragment_cc0_info_dialog_license);

        // Each string resource is formatted with the stored values and then parsed as HTML. The
        // artist and license formats each take a URL as their second argument.
        name.setText(Html.fromHtml(getString(R.string.fragment_cc0_info_name, trackName)));
        artist.setText(Html.fromHtml(getString(R.string.fragment_cc0_info_artist, artistName, artistUrl)));
        // LinkMovementMethod lets taps on links in the parsed HTML open them. The name line gets
        // no movement method, so its text is not interactive.
        artist.setMovementMethod(LinkMovementMethod.getInstance());
        license.setText(Html.fromHtml(getString(R.string.fragment_cc0_info_license, licenseName, licenseUrl)));
        license.setMovementMethod(LinkMovementMethod.getInstance());
        return rds;
    }
}
