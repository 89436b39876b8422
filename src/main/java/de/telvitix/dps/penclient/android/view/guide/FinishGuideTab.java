/*
 * The last guide step: it sets a closing description and adds the finish layout to the base
 * content container.
 */
package de.telvitix.dps.penclient.android.view.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.telvitix.dps.penclient.R;

public class FinishGuideTab extends BaseGuideView{

	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		TextView description = (TextView) view
				.findViewById(R.id.description);
		// The description widget belongs to the base layout, so it is reachable only after
		// super.onActivityCreated.
		description.setText("Konfiguration Abgeschlossen.\nWeitere Informationen:");
		description.setTextSize(20f);
		
		LayoutInflater finishInflater = LayoutInflater
				.from(getActivity());

		View finishView = finishInflater.inflate(
				R.layout.guide_tab_finish, null);

		content.addView(finishView);
	}
	
}
