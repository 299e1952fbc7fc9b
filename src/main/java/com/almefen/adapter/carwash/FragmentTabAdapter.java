/*
 * Switches fragments in one container from a RadioGroup, matching the i-th radio child to the i-th
 * fragment. The constructor gives every fragment the same Bundle, adds only the first fragment,
 * and registers itself as the group's listener. Each later check adds the chosen fragment if
 * needed, shows it, and hides the other added ones in one transaction. After that it tells the
 * optional extra listener the index.
 */
package com.almefen.adapter.carwash;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Tabs of fragments switched by a RadioGroup: the i-th radio button shows the i-th fragment in
 * the container. Every fragment gets the Bundle as its arguments; the first one is shown at once.
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
	private List<Fragment> fragments;
	private RadioGroup rgs;
	private FragmentActivity fragmentActivity;
	private int fragmentContentId;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments, int fragmentContentId,
			RadioGroup rgs, Bundle args) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;
		// setArguments must run before a fragment is added, so the Bundle is set here, before any
		// transaction.
		for (Fragment fragment : fragments) {
			fragment.setArguments(args);
		}
		// Only fragment 0 is added now; the others are added lazily by showTab the first time
		// their tab is checked.
		fragmentActivity.getSupportFragmentManager().beginTransaction()
				.add(fragmentContentId, fragments.get(0)).commitAllowingStateLoss();
		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// The loop stops at the shorter of the radio children and the fragments, so extra radio
		// buttons switch nothing. For example, checking the third child (i = 2) calls showTab(2).
		for (int i = 0; i < rgs.getChildCount() && i < fragments.size(); i++) {
			if (rgs.getChildAt(i).getId() == checkedId) {
				showTab(i);
				if (onRgsExtraCheckedChangedListener != null) {
					onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
				}
			}
		}
	}

	private void showTab(int idx) {
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		Fragment fragment = fragments.get(idx);
		if (!fragment.isAdded()) {
			ft.add(fragmentContentId, fragment);
		}
		// Fragments that were never added are skipped when hiding, because hide needs an added
		// fragment.
		for (int i = 0; i < fragments.size(); i++) {
			if (i == idx) {
				ft.show(fragments.get(i));
			} else if (fragments.get(i).isAdded()) {
				ft.hide(fragments.get(i));
			}
		}
		// Unlike commit, commitAllowingStateLoss does not throw when the activity has already
		// saved its state. In that case the switch can be lost if the activity is restored.
		ft.commitAllowingStateLoss();
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener listener) {
		this.onRgsExtraCheckedChangedListener = listener;
	}

	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}
}
