/*
 * Lists the group's ordinary members, those whose role is MEMBER, and lets the user select some of
 * them and remove them, optionally also adding them to the group blacklist. initData reads the
 * group id from the intent and builds the adapter over the shared members list. refreshData and
 * requestMembers then fetch the members and hand them to refreshAdapter, which builds the letter
 * index, sorts and redraws. The right navigation label switches between entering edit mode and
 * deleting the selection. Deleting sends two requests in parallel, and onRequestFinished counts
 * their replies before leaving edit mode.
 */
package cn.valmevex.mydoctor.activity.weclass;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.GroupMemberAdapter;
import cn.valmevex.mydoctor.adapter.GroupUserAdapter;
import cn.valmevex.mydoctor.easemob.contact.ContactAction;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.ApiRequest3;
import cn.valmevex.mydoctor.framework.ApiUpdateRequest;
import cn.valmevex.mydoctor.framework.BaseSwipeRefreshListActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGWktGroupMember;
import cn.valmevex.mydoctor.utils.GroupMemberComparator;
import cn.valmevex.mydoctor.view.widget.DialogHelper;
import cn.valmevex.mydoctor.view.widget.SideBar;

import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群成员管理
 */
public class MemberManageActivity extends BaseSwipeRefreshListActivity implements View.OnClickListener {

	/**
	 * Built in initData over the same members list, so any change to members only shows after
	 * notifyDataSetChanged.
	 */
	GroupMemberAdapter memberAdapter;
	SideBar sideBar;
	
	/**
	 * Holds only members whose role is MEMBER. It is cleared before every fetch and pruned after a
	 * successful delete.
	 */
	List<YGWktGroupMember> members = new ArrayList<YGWktGroupMember>();
	/**
	 * When true, the right label deletes the selection; when false, it enters edit mode.
	 */
	boolean editMode;
	/**
	 * Filled from the adapter when delete is tapped, and read again in the delete callback to
	 * prune members.
	 */
	List<YGWktGroupMember> selectedMembers = new ArrayList<YGWktGroupMember>();
	
	private String groupId;
	/**
	 * Counts finished delete and blacklist requests. removeMembers resets it to 0 before each
	 * round.
	 */
	private int completedRequests = 0;

	public MemberManageActivity() {
		super(R.layout.a_member_manage, R.id.srl_lv_parent, R.id.lv_data);
	}

	@Override
	protected void initNavBar() {
        navigationBar.applyDefaultStyle();
        navigationBar.setTitle(context.getResources().getString(R.string.nav_title_group_members_manage));
		navigationBar.setRightLabelText(context.getResources().getString(R.string.group_admin_manage_add_admin_edit));
        navigationBar.setRightLabelClickListener(this);
	}

	@Override
	protected void initViews() {
		super.initViews();
		sideBar = (SideBar) findViewById(R.id.sb_user);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// The letter comes from the side bar, and -1 means the adapter has no row in that
				// section. The list selection is then placed one row after the returned position.
				int position = memberAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position + 1);
				}
			}
		});
	}
	
	@Override
	public void initData() {
		// The adapter receives a new empty selection list here. Its SelectionListener enables the
		// right label while something is selected and disables it when the selection is empty.
		List<YGWktGroupMember> selectedMembers = new ArrayList<YGWktGroupMember>();
		
		memberAdapter = new GroupMemberAdapter(context, selectedMembers, members, new GroupMemberAdapter.SelectionListener() {

			@Override
			public void onSelectionChanged() {
				enableNavBar();
			}

			@Override
			public void onSelectionEmpty() {
				disableNavBar();
			}
		});
		listView.setAdapter(memberAdapter);
		
		groupId = getIntent().getStringExtra("weGroupID");
		refreshData();
	}
	
	public void refreshData() {
		// An empty or missing "weGroupID" extra skips the network call and shows an empty list,
		// with the side bar hidden.
		if (!StringUtils2.isNullOrEmpty(groupId)) {
			requestMembers();
		} else {
			members.clear();
			memberAdapter.clear();
			disableNavBar();
			refreshAdapter();
		}
	}

	public void requestMembers() {
		members.clear();
		memberAdapter.clear();
		// The right label stays disabled until the reply arrives, so edit mode cannot start on a
		// stale list.
		disableNavBar();

		RequestParams requestParams = new RequestParams();
		String requestUrl = "/wkt/group/:id/members".replace(":id", groupId);
		new ApiRequest(requestUrl, requestParams, new HttpResponseHandler<List<YGWktGroupMember>>() {

					@Override
					public void handleData(List<YGWktGroupMember> respObj) {
						if (respObj != null) {
							for (int i = 0; i < respObj.size(); i++) {
								YGWktGroupMember member = respObj.get(i);
								// Owners and other roles are filtered out. For example, a reply
								// with one owner and three members leaves three rows.
								if (member.role.equals(YGWktGroupMember.Role.MEMBER.toString())) {
									members.add(member);
								}
							}
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									refreshAdapter();
								}
							});
							// Outside edit mode, the label is re-enabled whenever the reply is
							// non-empty.
							if (editMode == false && respObj.size() > 0) {
								enableNavBar();
							}
						}
					}
					
					@Override
					public void onErrorResponse(HttpError error) {
						super.onErrorResponse(error);
						// Only the error path stops the spinner here; the success path stops it
						// inside refreshAdapter.
						stopRefreshing();
					}
				});
	}
	
	public void refreshAdapter() {
		// The index must run before the notify call, because it assigns each member's firstLetter
		// and sorts the list the adapter reads.
		buildSectionIndex();
		stopRefreshing();
		memberAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_lbl:
				uncheckAllMembers();
            	exitEditMode();
                break;
            case R.id.right_lbl:
            	if (editMode) {
            		// 删除
    				selectedMembers = memberAdapter.getSelectedMembers();
					// Tapping delete with nothing selected does nothing.
					if (selectedMembers != null && selectedMembers.size() > 0) {
						showDeleteDialog();
					}
            	} else {
            		// 进入编辑
					uncheckAllMembers();
                    // Checks are cleared first, so earlier ticks do not carry into a new edit
                    // session.
                    enterEditMode();
            	}
                break;
        }
	}
	
    public void resetNavBarRight() {
    	// Shows the right label with the cancel text and rebinds this activity as its click
    	// listener.
    	navigationBar.setRightLabelText(context.getResources().getString(R.string.group_admin_manage_add_admin_cancel));
    	navigationBar.showRightLabel();
    	navigationBar.setRightLabelClickListener(this);
    }
    
    public void resetNavBar() {
    	navigationBar.hideRightLabel();
    	navigationBar.applyDefaultStyle();
    }

    public void exitEditMode() {
    	// The right label is hidden after its text is set, then enabled again for the next visit.
    	navigationBar.setRightLabelText(context.getResources().getString(R.string.group_admin_manage_add_admin_edit));
        resetNavBar();
        editMode = false;
        refreshEditMode();
		enableNavBar();
		listView.smoothScrollToPosition(0);
	}

    public void enterEditMode() {
    	navigationBar.setRightLabelText(context.getResources().getString(R.string.group_admin_manage_add_admin_del));
        resetNavBarRight();
        editMode = true;
        refreshEditMode();
		// In edit mode, the label starts disabled and is only enabled through the adapter's
		// SelectionListener.
		disableNavBar();
		listView.smoothScrollToPosition(0);
	}
    
	public void refreshEditMode() {
		memberAdapter.setEditable(editMode);
		memberAdapter.notifyDataSetChanged();
	}
	
	public void enableNavBar() {
        navigationBar.setRightLabelEnabled(true);
        navigationBar.setRightLabelColor(context.getResources().getColor(R.color.white));
	}
	
	public void disableNavBar() {
        navigationBar.setRightLabelEnabled(false);
        navigationBar.setRightLabelColor(context.getResources().getColor(R.color.group_nav_bar_text_disabled));
	}

	public void uncheckAllMembers() {
		for (int i = 0; i < members.size(); i++) {
			YGWktGroupMember member = members.get(i);
			member.isChecked = false;
		}
	}

	public void showDeleteDialog() {
		final List<String> grandAuthList = new ArrayList<String>();
		// The dialog lists the entries of this string array; if the array is empty, no dialog is
		// shown.
		String[] grandAuthArray = context.getResources().getStringArray(R.array.dialog_del_group_members);
		if (grandAuthArray != null && grandAuthArray.length > 0) {
			for (int i = 0; i < grandAuthArray.length; i++) {
				grandAuthList.add(grandAuthArray[i]);
			}
			String title = context.getResources().getString(R.string.dialog_del_group_member_title);
			String okStr = context.getResources().getString(R.string.dialog_true);
			String cancelStr = context.getResources().getString(R.string.dialog_cancel);
			final GroupUserAdapter groupUserAdapter = new GroupUserAdapter(context, grandAuthList);
			DialogHelper.showCommonListDialog(context, title, cancelStr, okStr, groupUserAdapter, new DialogHelper.ActionListener() {
				
				@Override
				public void onAction(int action) {
					switch (action) {
					// Action 1 is the confirm button. Any other action closes the dialog without a
					// request.
					case 1:
						boolean isAdd2Blacklist = false;
						List<String> checkedUserList = groupUserAdapter.getSelectedUsers();
						if (checkedUserList != null && checkedUserList.size() > 0) {
							// isAdd2Blacklist becomes true if any checked dialog entry is one of
							// the array's strings, so any ticked option asks for blacklisting.
							for (int i = 0; i < grandAuthList.size(); i++) {
								String checkedUser = grandAuthList.get(i);
								if (checkedUserList.contains(checkedUser)) {
									isAdd2Blacklist = true;
								}
							}
						}
						removeMembers(selectedMembers, isAdd2Blacklist);
						break;
					default:
						break;
					}		
				}
			});
		}
	}
	
	private void removeMembers(List<YGWktGroupMember> members, boolean isAdd2Blacklist) {
		// A null or empty selection, or a missing group id, sends nothing and shows no loading
		// indicator.
		if (members != null && members.size() > 0 && !StringUtils2.isNullOrEmpty(groupId)) {
			showLoading();
			completedRequests = 0;
			List<Map<String, Object>> postList = new ArrayList<Map<String, Object>>();
			List<Object> blacklist = new ArrayList<Object>();
			for (int i = 0; i < members.size(); i++) {
				YGWktGroupMember member = members.get(i);
				Map<String, Object> param = new HashMap<String, Object>();
				// Each selected member becomes one {"action": DEL, "memberId": id} map in a single
				// batch body.
				param.put("action", ContactAction.Action.DEL.toString());
				param.put("memberId", member.id);
				postList.add(param);
				
				if (isAdd2Blacklist) {
					blacklist.add(member.id);
				}
			}
	
			// Both requests start at once and their replies can arrive in either order. Every
			// success or error path calls onRequestFinished(2), so the loading dialog closes only
			// after both have answered. When blacklisting is off, the blacklist request carries an
			// empty list.
			final MemberManageActivity activity = this;
			// 删除成员
			new ApiUpdateRequest("/wkt/group/:id/members", groupId, postList, new HttpResponseHandler<Object>() {

				@Override
				public void handleData(Object object) {
					// 删除选中的成员
					activity.members.removeAll(activity.selectedMembers);
					// Members are pruned locally only when the delete succeeds; an error leaves
					// the list unchanged.
					activity.onRequestFinished(2);
				}
				
				@Override
				public void onErrorResponse(HttpError error) {
					super.onErrorResponse(error);
					activity.onRequestFinished(2);
				}
			});
				
			// 加入黑名单
			new ApiRequest3("/wkt/group/:id/blacklist", groupId, blacklist, new HttpResponseHandler<Object>() {

				@Override
				public void handleData(Object object) {
					activity.onRequestFinished(2);// 用于异步操作的并行处理
				}
				
				@Override
				public void onErrorResponse(HttpError error) {
					super.onErrorResponse(error);
					activity.onRequestFinished(2);
				}
			});
		}
	}
	
	public void onRequestFinished(int totalCount) {
		completedRequests++;
		// With totalCount 2, the first reply raises the counter to 1 and returns. The second reply
		// raises it to 2 and schedules the UI reset on the main thread.
		if (completedRequests >= totalCount) {
			final MemberManageActivity activity = this;
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					activity.dismissLoading();
					activity.exitEditMode();
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// In edit mode, back cancels editing instead of closing the screen.
		if (editMode) {
			uncheckAllMembers();
			exitEditMode();
		} else {
			super.onBackPressed();
		}
	}

	private void buildSectionIndex() {
		if (members != null && members.size() > 0) {
			List<String> sections = new ArrayList<String>();
			for (YGWktGroupMember member : members) {
				String firstLetter = StringUtils2.firstLetter(member.nickName);
				if (!StringUtils2.isNullOrEmpty(firstLetter)) {
					char firstChar = firstLetter.charAt(0);
					// Only A–Z is kept as a letter; other first letters, or an empty result, fall
					// under "#". For example, the first letters B, a digit and A give the sections
					// A, B, #.
					if (firstChar >= 'A' && firstChar <= 'Z') {
						member.firstLetter = firstLetter;
					} else {
						member.firstLetter = "#";
					}
				} else {
					member.firstLetter = "#";
				}
				
				if (!sections.contains(member.firstLetter)) {
					sections.add(member.firstLetter);
				}
				
				// "#" always sorts last
				Collections.sort(sections, new Comparator() {
					@Override
					public int compare(Object o1, Object o2) {
						String f1 = (String) o1;
						String f2 = (String) o2;
						return compareSections(f1, f2);
					}

					public int compareSections(String f1, String f2) {
						// "#" is checked before the plain string comparison, so it always sorts
						// after every letter.
						if (f1.equals("#")) {
							return 1;
						} else if (f2.equals("#")) {
							return -1;
						}
						return f1.compareTo(f2);
					}
				});
	 
				// The side bar receives the section array inside the loop, so the array from the
				// last member holds every section.
				String[] sectionArray = new String[sections.size()];
				sectionArray = sections.toArray(sectionArray);
	            sideBar.setSectionUpCase(sectionArray);
			}
			// This sort runs after firstLetter is set, so the comparator can use it.
			Collections.sort(members, new GroupMemberComparator());
			sideBar.setVisibility(View.VISIBLE);
		} else {
			sideBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
		final MemberManageActivity activity = this;
		return new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh takes the same path as the first load, including the
				// empty-group-id case.
				activity.refreshData();
			}
		};
	}
    
}
