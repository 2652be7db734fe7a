/*
 * Shows a fixed troubleshooting list of three entries, and a tap opens a fault dialog with the
 * matching fault, cause and remedy texts. The entries are MenuItem pairs of an icon and a title
 * resource, held in guides. onCreateView fills guides once, and GuideAdapter, installed by
 * onActivityCreated, reads it. onListItemClick maps the tapped entry's title back to its three
 * string resources and hands them to showFaultDialog. The back button pops the fragment stack.
 */
package com.zalrirel.android.app.heater.appbase2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrirel.android.app.base.app.LoggingFragment;
import com.zalrirel.android.app.heater.appbase2.SettingMenuFragment.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class GuideFragment extends LoggingFragment implements OnClickListener
{
	/**
	 * Lives as long as the fragment instance, so it outlives recreated views; onCreateView fills
	 * it only when it is empty.
	 */
	private List<MenuItem> guides = new ArrayList<MenuItem>();
	
	private class GuideAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		
		public GuideAdapter(Context context)
		{
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount()
		{
			return guides.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return guides.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup container)
		{
			View root = convertView;
			if (root == null)
			{
				// Only a missing row is inflated; a recycled row gets its icon and text
				// overwritten below.
				root = inflater.inflate(R.layout.list_item_guide, null);
			}
			ImageView icon = (ImageView) root.findViewById(R.id.micon);
			TextView text = (TextView) root.findViewById(R.id.mtext);
			
			icon.setImageResource(guides.get(position).iconRes);
			text.setText(guides.get(position).titleRes);
			
			return root;
		}
		
	}
	
	/**
	 * Each call builds a new FaultDialog and passes the three string resource ids as int
	 * arguments, shown under the tag DialogFault.
	 */
	private void showFaultDialog(int faultRes, int causeRes, int remedyRes)
	{
		FaultDialog dialog = new FaultDialog();
		Bundle args = new Bundle();
		args.putInt("key.fault", faultRes);
		args.putInt("key.cause", causeRes);
		args.putInt("key.remedy", remedyRes);
		dialog.setArguments(args);
		dialog.show(getFragmentManager(), "DialogFault");
	}
	
	private void addGuideItems()
	{
		// All three entries share one icon; only the title resource tells them apart, and
		// onListItemClick matches on it.
		guides.add(new MenuItem(R.drawable.guide_select_ic, R.string.guide_detail_1));
		guides.add(new MenuItem(R.drawable.guide_select_ic, R.string.guide_detail_2));
		guides.add(new MenuItem(R.drawable.guide_select_ic, R.string.guide_detail_3));
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		int faultRes, causeRes, remedyRes;
		// The entry is matched by its title resource, not its position, so each title keeps its
		// own texts wherever it sits; for example, the entry titled guide_detail_2 yields
		// guide_cause_2 and guide_remedy_2.
		if (guides.get(position).titleRes == R.string.guide_detail_1)
		{
			faultRes = R.string.guide_detail_1;
			causeRes = R.string.guide_cause_1;
			remedyRes = R.string.guide_remedy_1;
		}
		else if (guides.get(position).titleRes == R.string.guide_detail_2)
		{
			faultRes = R.string.guide_detail_2;
			causeRes = R.string.guide_cause_2;
			remedyRes = R.string.guide_remedy_2;
		}
		else if (guides.get(position).titleRes == R.string.guide_detail_3)
		{
			faultRes = R.string.guide_detail_3;
			causeRes = R.string.guide_cause_3;
			remedyRes = R.string.guide_remedy_3;
		}
		else
		{
			// A title outside the three known ones opens no dialog.
			return;
		}
		
		showFaultDialog(faultRes, causeRes, remedyRes);
	}
	
	@Override
	protected String getLogTag()
	{
		return "FragmentGuide";
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		setListAdapter(new GuideAdapter(getActivity()));
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.back)
		{
			getFragmentManager().popBackStack();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The empty check stops the three entries from being added again when the view is rebuilt,
		// as happens on a return from the back stack.
		if (guides.isEmpty())
		{
			addGuideItems();
		}
		
		View root = inflater.inflate(R.layout.fragment_guide, container, false);
		root.findViewById(R.id.back).setOnClickListener(this);
		((TextView) root.findViewById(R.id.title)).setText(R.string.troubleshoot_guide);
		
		return root;
	}
	
}
