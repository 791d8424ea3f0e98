/*
 * Inflates fragment_item and puts the string argument "arg" into its text view. The fragment must
 * be created with an arguments bundle, because getArguments() is read without a null check.
 */
package com.nornezo.hdvideo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornezo.hdvideo.R;

/**
 * 默认栏目页: shows the catalog name given as the "arg" argument.
 */
public class ItemFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_item, container, false);
		((TextView) view.findViewById(R.id.textview)).setText(getArguments().getString("arg"));
		return view;
	}
}
