/*
 * The first guide step: it only sets the welcome text in the base description and leaves the
 * content container empty.
 */
package de.telvitix.dps.penclient.android.view.guide;

import android.os.Bundle;
import android.widget.TextView;

import de.telvitix.dps.penclient.R;

public class WelcomeGuideTab extends BaseGuideView {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		
		TextView description = (TextView) view
				.findViewById(R.id.description);
		description.setText("Der PenClient wurde erfolgreich installiert. In den nächsten Schritten können Sie die Applikation konfigurieren");
		description.setTextSize(20f);
	}

}
