package com.galrevo.yizhen.util;

import android.support.v4.app.Fragment;

/**
 * 当没有数据的fragment
 */
public class NoDataFragment extends Fragment{
}
