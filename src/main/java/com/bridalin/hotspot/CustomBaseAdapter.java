/*
 * Shows scanned Wi-Fi rows (RowItem) as list entries with SSID, category, distance, a status label
 * and a signal icon. getView picks one of four icon families (connected, secured with a known
 * password, secured without one, open). Within that family it picks one of nine images by signal
 * level, in bands 12.5 wide from 0 down to -100. The holder and current row live in fields that
 * each getView call overwrites.
 */
package com.bridalin.hotspot;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CustomBaseAdapter extends BaseAdapter {

	Context context;
	List<RowItem> rowItems;
	RowItem rowItem;
	/**
	 * Shared by all calls and reassigned at the start of each getView, so it never holds state for
	 * a single row.
	 */
	ViewHolder holder = null;

	public CustomBaseAdapter(Context context, List<RowItem> items) {
		this.context = context;
		this.rowItems = items;
	}

	private class ViewHolder {

		TextView ssid;
		TextView meters;
		TextView knownPass;
		TextView distance;
		TextView categoryName;
		ImageButton btnShare;
		ImageView ivStrength;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item, null);
			// A new holder is made only for newly inflated rows; recycled rows reuse the one in
			// their tag.
			holder = new ViewHolder();

			holder.ssid = (TextView) convertView.findViewById(R.id.ssid);
			holder.distance = (TextView) convertView
					.findViewById(R.id.distance);
			holder.ivStrength = (ImageView) convertView
					.findViewById(R.id.ivStrength);
			holder.knownPass = (TextView) convertView
					.findViewById(R.id.known);
			holder.meters = (TextView) convertView.findViewById(R.id.meters);
			holder.categoryName = (TextView) convertView.findViewById(R.id.categoryName);

			// Storing the holder as the view's tag lets recycled views skip the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		rowItem = (RowItem) getItem(position);

		holder.ssid.setText(rowItem.getSsid());
		holder.categoryName.setText(rowItem.getCategoryName());

		// show the distance only when the row has a location
		if (!"".equals(rowItem.getLongitude())) {

			// Also reached when the longitude is null, since only the empty string counts as
			// having no location.
			holder.meters.setVisibility(View.VISIBLE);
			holder.distance.setText(String.valueOf(rowItem.getDistance()));

		} else {
			holder.distance.setText("");
			holder.meters.setVisibility(View.INVISIBLE);

		}

		// Being connected is checked before security, so a connected row always reads Connected
		// whatever its capabilities.
		if (rowItems.get(position).isConnected()) {

			holder.knownPass.setText("Connected");
			holder.knownPass.setTextColor(Color.parseColor("#9cc3b7"));

			// Bands are 12.5 wide: level -60 fails > -50 but passes > -62.5 and gets image 04, and
			// any level of -12.5 or higher gets 08. Only exactly -100 gets 00. A level below -100
			// matches no branch, so the view keeps the icon it already had, which on a recycled
			// view belongs to another row.
			if (rowItem.getLevel() >= -12.5) {
				holder.ivStrength.setImageResource(R.drawable.connected_signal_08);
			} else if (rowItem.getLevel() > -25) {
				holder.ivStrength.setImageResource(R.drawable.connected_signal_07);
			} else if (rowItem.getLevel() > -37.5) {
				holder.ivStrength.setImageResource(R.drawable.connected_signal_06);

			} else if (rowItem.getLevel() > -50) {
				holder.ivStrength.setImageResource(R.drawable.connected_signal_05);
			} else if (rowItem.getLevel() > -62.5) {
				holder.ivStrength.setImageResource(R.drawable.connected_signal_04);
			} else if (rowItem.getLevel() > -75) {
				holder.ivStrength.setImageResource(R.drawable.connected_signal_03);
			} else if (rowItem.getLevel() > -87.5) {
				holder.ivStrength.setImageResource(R.drawable.connected_signal_02);
			} else if (rowItem.getLevel() > -100) {
				holder.ivStrength.setImageResource(R.drawable.connected_signal_01);
			} else if (rowItem.getLevel() == -100) {
				holder.ivStrength.setImageResource(R.drawable.connected_signal_00);
			}

		} else {
			// Any capability string containing WPA, PSK or WEP counts as secured; everything else
			// is shown as an open network. getCapabilities() must not return null here.
			if (rowItems.get(position).getCapabilities().contains("WPA")
					|| rowItems.get(position).getCapabilities().contains("WPA2")
					|| rowItems.get(position).getCapabilities().contains("PSK")
					|| rowItems.get(position).getCapabilities().contains("WEP")) {
				// A non-empty stored password marks the network as known; getPassword() must not
				// return null.
				if (rowItems.get(position).getPassword().length() > 0) {
					
					holder.knownPass.setText("Known Password");
					holder.knownPass.setTextColor(Color.BLACK);
					
					// Uses the same nine bands as the connected branch, with the known-password
					// images.
					if (rowItem.getLevel() >= -12.5) {
						
						
						holder.ivStrength
						.setImageResource(R.drawable.known_password_signal_08);

					} else if (rowItem.getLevel() > -25) {
						holder.ivStrength
								.setImageResource(R.drawable.known_password_signal_07);

					} else if (rowItem.getLevel() > -37.5) {
						
						holder.ivStrength
								.setImageResource(R.drawable.known_password_signal_06);

					} else if (rowItem.getLevel() > -50) {
						
						holder.ivStrength
								.setImageResource(R.drawable.known_password_signal_05);

					}

					else if (rowItem.getLevel() > -62.5) {
						
						holder.ivStrength
								.setImageResource(R.drawable.known_password_signal_04);

					}

					else if (rowItem.getLevel() > -75) {
						
						holder.ivStrength
								.setImageResource(R.drawable.known_password_signal_03);

					}

					else if (rowItem.getLevel() > -87.5) {
						
						holder.ivStrength
								.setImageResource(R.drawable.known_password_signal_02);

					}else if (rowItem.getLevel() > -100) {
						
						holder.ivStrength
								.setImageResource(R.drawable.known_password_signal_01);

					}else if (rowItem.getLevel() == -100) {
						
						holder.ivStrength
								.setImageResource(R.drawable.known_password_signal_00);

					}
				} else {
					holder.knownPass.setText("Tap to Connect");
					holder.knownPass.setTextColor(Color.BLACK);

					// Uses the same bands again, with the tap-to-connect images.
					if (rowItem.getLevel() >= -12.5) {
						holder.ivStrength
								.setImageResource(R.drawable.tap_to_connect_signal_08);

					} else if (rowItem.getLevel() > -25) {
						holder.ivStrength
								.setImageResource(R.drawable.tap_to_connect_signal_07);

					} else if (rowItem.getLevel() > -37.5) {
						holder.ivStrength
								.setImageResource(R.drawable.tap_to_connect_signal_06);

					} else if (rowItem.getLevel() > -50) {
						holder.ivStrength
								.setImageResource(R.drawable.tap_to_connect_signal_05);

					} else if (rowItem.getLevel() > -62.5) {
						holder.ivStrength
								.setImageResource(R.drawable.tap_to_connect_signal_04);

					} else if (rowItem.getLevel() > -75) {
						holder.ivStrength
								.setImageResource(R.drawable.tap_to_connect_signal_03);

					} else if (rowItem.getLevel() > -87.5) {
						holder.ivStrength
								.setImageResource(R.drawable.tap_to_connect_signal_02);

					} else if (rowItem.getLevel() > -100) {
						holder.ivStrength
								.setImageResource(R.drawable.tap_to_connect_signal_01);

					}else if (rowItem.getLevel() == -100) {
						holder.ivStrength
								.setImageResource(R.drawable.tap_to_connect_signal_00);

					}

				}

			} else {

				// Reached only when the capability string holds none of the listed tokens, for
				// example an empty string or one with only ESS.
				holder.knownPass.setText("Open Network");
				holder.knownPass.setTextColor(Color.BLACK);

				if (rowItem.getLevel() >= -12.5) {
					holder.ivStrength
							.setImageResource(R.drawable.open_signal_08);
					
				} else if (rowItem.getLevel() > -25) {
					holder.ivStrength.setImageResource(R.drawable.open_signal_07);
					
				} else if (rowItem.getLevel() > -37.5) {
					holder.ivStrength.setImageResource(R.drawable.open_signal_06);
					
				} else if (rowItem.getLevel() > -50) {
					holder.ivStrength.setImageResource(R.drawable.open_signal_05);
					
				} else if (rowItem.getLevel() > -62.5) {
					holder.ivStrength.setImageResource(R.drawable.open_signal_04);
					
				} else if (rowItem.getLevel() > -75) {
					holder.ivStrength.setImageResource(R.drawable.open_signal_03);
					
				} else if (rowItem.getLevel() > -87.5) {
					holder.ivStrength.setImageResource(R.drawable.open_signal_02);
					
				} else if (rowItem.getLevel() > -100) {
					holder.ivStrength.setImageResource(R.drawable.open_signal_01);
					
				}else if (rowItem.getLevel() == -100) {
					holder.ivStrength.setImageResource(R.drawable.open_signal_00);
					
				}
			}

		}

		return convertView;
	}

	@Override
	public int getCount() {
		return rowItems.size();
	}

	@Override
	public Object getItem(int position) {
		return rowItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Same as position unless an earlier row is equal to this one.
		return rowItems.indexOf(getItem(position));
	}
}
