/*
 * Shows an organisation tree as a flat list of department and user rows, indenting each row by its
 * level. Clicking a department row calls onClick, which either removes its descendants (the rows
 * that follow it with a deeper level) or marks it expanded and starts a LoadTreeTask. That task
 * fetches the department's children from the server in the background and inserts them right after
 * the parent row on the UI thread. onLeftClick finds a row's parent by scanning back through the
 * list and collapses that parent.
 */
package cn.com.lanrator.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.lanrator.parser.DepartParse;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.vo.OrgContact;
import cn.com.lanrator.vo.Request;

import com.privivia.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class OrgContactTreeListAdapter extends BaseAdapter {
	public Context mContext;
	public List<OrgContact> list;
	/**
	 * Sent with every child request as the "userId" parameter.
	 */
	public int userId;

	public OrgContactTreeListAdapter(List<OrgContact> list, Context context, int userId) {
		this.list = list;
		this.mContext = context;
		this.userId = userId;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates a row only when no recycled view is given, and keeps the looked-up child views
		// in a ViewHolder tag so later calls skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.org_group_list_item_tag, parent, false);
			holder.deptIcon = (ImageView) convertView.findViewById(R.id.img_group_icon);
			holder.userIcon = (ImageView) convertView.findViewById(R.id.img_user_icon);
			holder.deptName = (TextView) convertView.findViewById(R.id.group_list_item_text);
			holder.userName = (TextView) convertView.findViewById(R.id.org_group_user_name);
			holder.right_into = (TextView) convertView.findViewById(R.id.org_contact_right_into);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		OrgContact orgContact = list.get(position);
		// Type 0 rows show the department icon and name; type 1 rows show the user icon, nickname
		// and the right_into text instead.
		int type = orgContact.getType();
		if(type == 0){
			holder.deptIcon.setVisibility(View.VISIBLE);
			holder.deptName.setVisibility(View.VISIBLE);
			holder.right_into.setVisibility(View.GONE);
			holder.userIcon.setVisibility(View.GONE);
			holder.userName.setVisibility(View.GONE);
			// Expanded departments get the checked group icon; all others get the plain one.
			if (!orgContact.isExpanded()) {
				holder.deptIcon.setBackgroundResource(R.drawable.contact_group);
	        }else if(orgContact.isExpanded()){
	        	holder.deptIcon.setBackgroundResource(R.drawable.contact_group_checked);
			}else{
				holder.deptIcon.setBackgroundResource(R.drawable.contact_group);
			}
			holder.deptName.setText(orgContact.getName());
		}else if(type == 1){
			holder.deptIcon.setVisibility(View.GONE);
			holder.deptName.setVisibility(View.GONE);
			holder.right_into.setVisibility(View.VISIBLE);
			holder.userIcon.setVisibility(View.VISIBLE);
			holder.userName.setVisibility(View.VISIBLE);
			holder.userName.setText(orgContact.getNickname());
		}

		// Indents 25 pixels per level, so a level-2 row gets a left padding of 50.
		convertView.setPadding(orgContact.getLevel() * 25, 5, 5, 5);
		return convertView;
	}
	
	/**
	 * Collapses the parent of the row at position; treeViewAdapter is not used here.
	 */
	public void onLeftClick(int position, OrgContactTreeListAdapter treeViewAdapter) {  
        int count = 0;
        OrgContact element = list.get(position);
        int userPid = element.getDeptId();
        int deptPid = element.getPid();
        // A department row is recognised by deptId -100 with a real pid. If it is expanded, it
        // collapses itself; otherwise its parent, the earlier row whose id equals pid, is
        // collapsed.
        if(userPid==-100&&deptPid!=-100){
        	if (element.isExpanded()) {
        		collapse(position);
        	}else{
        		for (int i = position - 1; i >= 0; i--) {
        			count++;
        			if(deptPid == list.get(i).id){
        				// count grows by one on each step back, so position - count always equals
        				// i; for example, position 5 with its parent at 2 gives delPos 2.
        				int delPos = position - count;
        				collapse(delPos);
        			}
        		}
        	}
        }else if(userPid!=-100&&deptPid==-100){
        	// A user row has a real deptId and pid -100, so the earlier row whose id equals deptId
        	// is collapsed.
        	for (int i = position - 1; i >= 0; i--) {
        		count++;
        		if(userPid == list.get(i).id){
        			int delPos = position - count;
        			collapse(delPos);
        		}
        	}
        }
	}
	
	/**
	 * Removes the rows directly after position whose level is deeper than its own, stopping at the
	 * first row at the same or a shallower level, then refreshes the list.
	 */
	private void collapse(int position) {
		OrgContact element = list.get(position);
		ArrayList<OrgContact> temp = new ArrayList<OrgContact>();
		element.setExpanded(false);
		int level = element.getLevel();
		int i = position + 1;
		while (i < list.size() && level < list.get(i).getLevel()) {
			temp.add(list.get(i));
			i++;
		}
		list.removeAll(temp);
		notifyDataSetChanged();
	}
	
	/**
	 * Toggles a row: collapsing is done here synchronously, while expanding waits for the server,
	 * so the row is marked expanded before its children arrive.
	 */
	public void onClick(int position, int deptId, final OrgContactTreeListAdapter treeViewAdapter) {  
        OrgContact element = list.get(position);
        if (element.isExpanded()) {
            element.setExpanded(false);
            ArrayList<OrgContact> temp = new ArrayList<OrgContact>();  
            int level = element.getLevel();
            int i = position + 1;
            while (i < list.size() && level < list.get(i).getLevel()) {  
                temp.add(list.get(i));  
                i++;
            }
            list.removeAll(temp);
            treeViewAdapter.notifyDataSetChanged();
        } else {
        	element.setExpanded(true);
        	// Children are one level below the clicked row; DepartParse receives this level for
        	// the rows it builds.
        	int level = element.getLevel()+1;
        	loadTree(position, level, deptId);
        }  
    }
	
	public void loadTree(int position, int level, int deptId){
		LoadTreeTask loadTreeTask = new LoadTreeTask(position, level, userId, deptId);
		loadTreeTask.execute();
	}
	
	/**
	 * Holds the clicked row's position, so the children go in after that index when the task
	 * finishes.
	 */
	class LoadTreeTask extends AsyncTask<Void, Void, Integer> {
		public int position;
		public int level;
		public int userId;
		public int deptId;
		/**
		 * Stays 0 unless the callback sets it, in which case onPostExecute neither inserts rows
		 * nor logs.
		 */
		int mStatus = 0;
		List<OrgContact> mChildren = null;	// 子节点在UI线程加入列表
				
		public LoadTreeTask(int position, int level, int userId, int deptId) {
			this.position = position;
			this.level = level;
			this.userId = userId;
			this.deptId = deptId;
		}
		
		@Override
		protected Integer doInBackground(Void... params) {

			Request request = new Request();
			request.context = mContext;
			request.requestUrl = R.string.api_method_contacts_depart_get;
			request.jsonParser = new DepartParse(level);

			TreeMap<String,String> orgUser = new TreeMap<String, String>();
			request.requestDataMap = orgUser;
			orgUser.put("userId", userId + "");
			orgUser.put("deptId", deptId + "");
		
			SOAServiceUtils soa = new SOAServiceUtils();
			soa.getDataFromServer(request, new SOAServiceUtils.DataCallback<List<OrgContact>>() {

				@Override
				public void processData(List<OrgContact> paramObject, int status, String errorMessages) {
					// An empty or null result marks the row as having no children and sets the
					// status to -1; otherwise the server status is kept together with the rows.
					if(paramObject != null && paramObject.size() > 0){
						mStatus = status;
						mChildren = paramObject;
					} else {
						mStatus = -1;
						list.get(position).setHasChild(false);
					}
				}
			});

			// Returns whatever the callback had stored in mStatus by the time getDataFromServer
			// returned.
			return mStatus;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Only status 200 inserts rows. For example, children loaded for position 3 are
			// inserted starting at index 4, ahead of the rows that followed the parent.
			if(result == 200){
				list.addAll(position+1, mChildren);
				notifyDataSetChanged();
			} else if(result == -1) {
				Log.i("info", "没有子节点");
			}
		}
		
	}


	class ViewHolder {
		ImageView deptIcon;
		ImageView userIcon;
		TextView deptName;
		TextView userName;
		TextView right_into;
	}
}
