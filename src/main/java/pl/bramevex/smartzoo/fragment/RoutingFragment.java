/*
 * Lets the user choose a route start and destination, then opens the zoo map to route between
 * them. Each endpoint is chosen by opening the map in a picking mode. The result is either a
 * clicked point, stored as a coordinate array, or a point of interest, stored by id.
 * onActivityResult uses the request code to decide which endpoint's state and text field to fill.
 * The reverse button swaps all of that state, and confirm passes whatever is set as "start" and
 * "stop" extras.
 */
package pl.bramevex.smartzoo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.activity.ZooMapActivity;

public class RoutingFragment extends SherlockFragment {

	private EditText routingStartPosition;
	private EditText routingDestinationPosition;
	private ImageView routingStartPositionFromMap;
	private ImageView routingDestinationPositionFromMap;
	private ImageView routingReverseDirections;
	private Button routingConfirm;

	/**
	 * Null until a point is picked on the map. The confirm button prefers it to the POI id for the
	 * same endpoint.
	 */
	private double startPositionArray[];
	/**
	 * Zero means no POI has been chosen, so confirm adds no POI extra for this endpoint.
	 */
	private int startPositionPoiId = 0;
	private double destPositionArray[];

	private int destPositionPoiId = 0;

	/**
	 * The request codes tell onActivityResult which endpoint a map result belongs to.
	 */
	private static final int GET_CLICK_CODE_START_POS = 11;
	private static final int GET_CLICK_CODE_DEST_POS = 12;

	public static RoutingFragment newInstance() {
		return new RoutingFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.routing, container, false);

		routingStartPosition = (EditText) root.findViewById(R.id.routing_start_pos);
		routingDestinationPosition = (EditText) root.findViewById(R.id.routing_destination_pos);

		routingStartPositionFromMap = (ImageView) root.findViewById(R.id.routing_start_pos_from_map);
		routingStartPositionFromMap.setOnClickListener(onStartPositionFromMapClick);

		routingDestinationPositionFromMap = (ImageView) root.findViewById(R.id.routing_destination_pos_from_map);
		routingDestinationPositionFromMap.setOnClickListener(onDestPositionFromMapClick);

		routingReverseDirections = (ImageView) root.findViewById(R.id.routing_reverse_directions);
		routingReverseDirections.setOnClickListener(onReverseDirectionsClick);

		routingConfirm = (Button) root.findViewById(R.id.routing_confirm_button);
		routingConfirm.setOnClickListener(onConfirmButtonClick);

		return root;
	}

	View.OnClickListener onStartPositionFromMapClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent mapIntent = new Intent(getSherlockActivity(), ZooMapActivity.class);
			// The "get_click" flag opens the map to pick a location and return it, rather than to
			// browse.
			mapIntent.putExtra("get_click", true);
			startActivityForResult(mapIntent, GET_CLICK_CODE_START_POS);
		}
	};

	View.OnClickListener onDestPositionFromMapClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent mapIntent = new Intent(getSherlockActivity(), ZooMapActivity.class);
			mapIntent.putExtra("get_click", true);
			startActivityForResult(mapIntent, GET_CLICK_CODE_DEST_POS);
		}
	};

	View.OnClickListener onConfirmButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent mapIntent = new Intent(getSherlockActivity(), ZooMapActivity.class);
			// A point picked on the map takes precedence over a POI id
			if (startPositionArray != null) {
				// The "start" extra holds a double[] or an int, depending on how the endpoint was
				// chosen. If neither is set, the map is opened without it.
				mapIntent.putExtra("start", startPositionArray);
			} else if (startPositionPoiId != 0) {
				mapIntent.putExtra("start", startPositionPoiId);
			}

			if (destPositionArray != null) {
				mapIntent.putExtra("stop", destPositionArray);
			} else if (destPositionPoiId != 0) {
				mapIntent.putExtra("stop", destPositionPoiId);
			}
			startActivity(mapIntent);

		}
	};

	View.OnClickListener onReverseDirectionsClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (routingDestinationPosition != null) {
				if (routingStartPosition != null) {
					// The arrays, the POI ids and the visible texts are all swapped together, so
					// each field keeps matching the state that confirm will send.
					double startArray[] = startPositionArray;
					startPositionArray = destPositionArray;
					destPositionArray = startArray;

					int startPoiId = startPositionPoiId;
					startPositionPoiId = destPositionPoiId;
					destPositionPoiId = startPoiId;

					String destPosition = routingDestinationPosition.getText().toString();

					routingDestinationPosition.setText(routingStartPosition.getText().toString());
					routingStartPosition.setText(destPosition);
				}
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == GET_CLICK_CODE_START_POS) {
			if (resultCode == Activity.RESULT_OK) {

				// A clicked point is checked before a POI. When a point is stored, any earlier POI
				// id stays, but confirm ignores it while the array is set.
				if (data.hasExtra("point_click")) {

					startPositionArray = data.getDoubleArrayExtra("point_click");
					if (startPositionArray != null) {
						// The two coordinates are shown joined by ";", so {12.5, 3.25} shows as
						// "12.5;3.25".
						routingStartPosition.setText(startPositionArray[0] + ";" + startPositionArray[1]);
					}
				} else if (data.hasExtra("poi_id")) {

					startPositionPoiId = data.getIntExtra("poi_id", 0);
					// The array is cleared so confirm falls back to this POI id.
					startPositionArray = null;

					if (data.hasExtra("object_name")) {
						routingStartPosition.setText(data.getStringExtra("object_name"));
					} else {
						// Without an object name, the field shows the raw POI id.
						routingStartPosition.setText(String.valueOf(startPositionPoiId));
					}
				}
			}
		} else if (requestCode == GET_CLICK_CODE_DEST_POS) {
			if (resultCode == Activity.RESULT_OK) {

				if (data.hasExtra("point_click")) {

					// Same handling as for the start endpoint, applied to the destination state
					// and field.
					destPositionArray = data.getDoubleArrayExtra("point_click");
					if (destPositionArray != null) {
						routingDestinationPosition.setText(destPositionArray[0] + ";" + destPositionArray[1]);
					}
				} else if (data.hasExtra("poi_id")) {
					destPositionPoiId = data.getIntExtra("poi_id", 0);
					destPositionArray = null;

					if (data.hasExtra("object_name")) {
						routingDestinationPosition.setText(data.getStringExtra("object_name"));
					} else {
						routingDestinationPosition.setText(String.valueOf(destPositionPoiId));
					}
				}

			}

		}
	};
}
