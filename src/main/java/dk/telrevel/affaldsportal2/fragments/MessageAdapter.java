/*
 * Adapts an array of service messages to a list view, one row per array element, showing each
 * element's title in the row header and its message text below it.
 */
package dk.telrevel.affaldsportal2.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dk.telrevel.affaldsportal2.R;
import dk.telrevel.affaldsportal2.renoweb.pojos.ServiceMessages;

class MessageAdapter extends BaseAdapter {
	Context context;
	ServiceMessages.List []data;
	/**
	 * Static, so the adapter constructed most recently sets the inflater that getView uses in
	 * every instance.
	 */
	private static LayoutInflater inflater = null;

	public MessageAdapter(Context context, ServiceMessages.List []data) {
		this.context = context;
		this.data = data;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids only stay stable while the same array is shown.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row is reused as it is and only a missing row is inflated. Both kinds then
		// get their texts overwritten below, so no old text shows through.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.service_message_row, null);
		}

		TextView tv_title = (TextView) vi.findViewById(R.id.rowheader);
		TextView tv_message = (TextView) vi.findViewById(R.id.rowmessage);

		tv_title.setText(data[position].getTitle());
		tv_message.setText(data[position].getMessage());

		return vi;
	}

}
