/*
 * Shows an editable list of User entries, each with an employee-number field, a name label and a
 * delete button. When the text in a field reaches six or more characters, a watcher looks the
 * number up through UserLogic, writes the number and the found name (or an empty name) back into
 * the same User, and redraws. The bchang flag is true while getView fills in the field, so binding
 * does not start a lookup. Delete removes the User at the row's bound position and redraws.
 */
package com.pelvaro.pda.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.TeammanagementActivity;
import com.pelvaro.pda.entiy.User;
import com.pelvaro.pda.interf.AneBaseAdapterInterf;
import com.pelvaro.pda.logic.UserLogic;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.Utils;
import com.pelvaro.pda.view.CLEditText;
import com.pelvaro.pda.view.MarqueeTextView;

import java.util.List;

public class TeamGroupsAdapter extends BaseAdapter implements AneBaseAdapterInterf {
	private Context mContext;
	private List<User> data;
    /**
     * True only while getView writes text into the field; the watcher returns early while it is
     * set.
     */
    private boolean bchang;
    private ViewHolder holder;
    private TeammanagementActivity teammanagementActivity;

	public TeamGroupsAdapter(Context context, TeammanagementActivity teammanagementActivity) {
		this.mContext = context;
		mContext.getApplicationContext();
		this.teammanagementActivity = teammanagementActivity;
    }
	
	public void setData(List<User> data) {
		this.data = data;
        notifyDataSetChanged();
	}

    public List<User> getData(){
        return this.data;
    }
	
	@Override
	public int getCount() {
		
		// A null list shows as empty.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {


		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {


        // A view with no tag holds no ViewHolder, so a new row is inflated.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = LinearLayout.inflate(mContext, R.layout.team_manager_adapter, null);
            holder.et_code = (CLEditText) convertView.findViewById(R.id.et_code);
            holder.tv_name = (MarqueeTextView)convertView.findViewById(R.id.tv_name);
            holder.btn_del = (Button) convertView.findViewById(R.id.btn_del);
            convertView.setTag(holder);
            Utils.hideSoftInputMethod(teammanagementActivity,holder.et_code);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Runs on reused rows before the watcher for this position is added below.
            holder.et_code.clearTextChangedListeners();
        }

        // Focus goes to the field in the last row.
        if(position == data.size() - 1){
            holder.et_code.requestFocus();
        }

        holder.et_code.setTag(position);
        final User user = data.get(position);

        bchang  = true;
        if(!StringUtils.isEmpty(user.getEmployeeNo()))
        {
            holder.et_code.setText(user.getEmployeeNo());
            holder.tv_name.setText(user.getEmployeeName());
        }else {
            holder.et_code.setText("");
            holder.tv_name.setText("");
        }

        bchang = false;
        // Puts the cursor after the bound text.
        holder.et_code.setSelection( holder.et_code.getText().length() );

        holder.et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                if(bchang)return;
                String str = s.toString();
                // Lookups start at six characters; shorter text leaves the User unchanged.
                if(!StringUtils.isEmpty(str)&&str.length()>= 6){
                    try {
                         // Single quotes are doubled before the number goes into the query text,
                         // so ab'c becomes ab''c; only users with rdStatus 1 and blUse 1 match.
                         List<User>  users = UserLogic.Query("employeeNo='" + str.replace("'", "''") + "' and rdStatus = 1 and blUse = 1");
                        // With a match, the first user's name is copied; without one, the typed
                        // number is still stored, with an empty name.
                        if(users.size()>0){
                            data.get(position).setEmployeeNo(str);
                            data.get(position).setEmployeeName(users.get(0).getEmployeeName());
                        } else{
                            data.get(position).setEmployeeNo(str);
                            data.get(position).setEmployeeName("");
                        }
                        // The redraw shows the new name; the rebind writes the field while bchang
                        // is true, so it does not start another lookup.
                        notifyDataSetChanged();
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            }
        });
		
		holder.btn_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// position is the one captured when this row was bound.
				data.remove(position);
                notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	public void release() {

		ReleaseResUtil.releaseList(data);

		// Only the views of the holder bound last are released.
		if (holder != null) {
			ReleaseResUtil.releaseView(holder.btn_del,holder.et_code,holder.tv_name);
		}
		holder = null;
	}

	
	private class ViewHolder {
		CLEditText et_code;
		Button btn_del;
        MarqueeTextView tv_name;
	}
}
