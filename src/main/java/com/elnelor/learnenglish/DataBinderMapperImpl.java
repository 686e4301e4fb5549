/*
 * Maps the app's layout resource ids to their data-binding classes and back again. getDataBinder
 * first turns a layout id into a small local code through INTERNAL_LAYOUT_ID_LOOKUP. It then
 * checks the root view's tag against the tag expected for that layout before building the matching
 * binding class. getLayoutId goes the other way, from tag string to resource id, through
 * InnerLayoutIdLookup. Layouts missing from these tables give null or 0, and collectDependencies
 * adds one more mapper from the androidx base adapters library.
 */
package com.elnelor.learnenglish;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elnelor.learnenglish.databinding.ActivityAccountBindingImpl;
import com.elnelor.learnenglish.databinding.ActivityBalancePayBindingImpl;
import com.elnelor.learnenglish.databinding.ActivityExamTestBindingImpl;
import com.elnelor.learnenglish.databinding.ActivityGetPassBindingImpl;
import com.elnelor.learnenglish.databinding.ActivityLoginBindingImpl;
import com.elnelor.learnenglish.databinding.ActivityReadBindingImpl;
import com.elnelor.learnenglish.databinding.ActivityRegisterBindingImpl;
import com.elnelor.learnenglish.databinding.ActivityScanPayBindingImpl;
import com.elnelor.learnenglish.databinding.ActivityTestBindingImpl;
import com.elnelor.learnenglish.databinding.ActivityTestReadyBindingImpl;
import com.elnelor.learnenglish.databinding.ActivityTrackBindingImpl;
import com.elnelor.learnenglish.databinding.ActivityVideoBindingImpl;
import com.elnelor.learnenglish.databinding.ActivityVipBindingImpl;
import com.elnelor.learnenglish.databinding.ActivityVipModPassBindingImpl;
import com.elnelor.learnenglish.databinding.ActivityVipModifyBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local codes start at 1 so that 0, which SparseIntArray.get returns for a missing key, can mean
   * "not one of these layouts". Each code must stay unique and match its case label in
   * getDataBinder.
   */
  private static final int LAYOUT_ACTIVITYACCOUNT = 1;

  private static final int LAYOUT_ACTIVITYBALANCEPAY = 2;

  private static final int LAYOUT_ACTIVITYEXAMTEST = 3;

  private static final int LAYOUT_ACTIVITYGETPASS = 4;

  private static final int LAYOUT_ACTIVITYLOGIN = 5;

  private static final int LAYOUT_ACTIVITYREAD = 6;

  private static final int LAYOUT_ACTIVITYREGISTER = 7;

  private static final int LAYOUT_ACTIVITYSCANPAY = 8;

  private static final int LAYOUT_ACTIVITYTEST = 9;

  private static final int LAYOUT_ACTIVITYTESTREADY = 10;

  private static final int LAYOUT_ACTIVITYTRACK = 11;

  private static final int LAYOUT_ACTIVITYVIDEO = 12;

  private static final int LAYOUT_ACTIVITYVIP = 13;

  private static final int LAYOUT_ACTIVITYVIPMODPASS = 14;

  private static final int LAYOUT_ACTIVITYVIPMODIFY = 15;

  /**
   * Keyed by R.layout id, valued by the local code, with capacity for the fifteen layouts
   * registered below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(15);

  static {
    // A new layout needs four things: an entry here, a constant above, a case in getDataBinder and
    // a tag entry in InnerLayoutIdLookup. Without the entry here, getDataBinder returns null for
    // that layout.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_account, LAYOUT_ACTIVITYACCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_balance_pay, LAYOUT_ACTIVITYBALANCEPAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_exam_test, LAYOUT_ACTIVITYEXAMTEST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_get_pass, LAYOUT_ACTIVITYGETPASS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_read, LAYOUT_ACTIVITYREAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_register, LAYOUT_ACTIVITYREGISTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_scan_pay, LAYOUT_ACTIVITYSCANPAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_test, LAYOUT_ACTIVITYTEST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_test_ready, LAYOUT_ACTIVITYTESTREADY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_track, LAYOUT_ACTIVITYTRACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_video, LAYOUT_ACTIVITYVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_vip, LAYOUT_ACTIVITYVIP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_vip_mod_pass, LAYOUT_ACTIVITYVIPMODPASS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_vip_modify, LAYOUT_ACTIVITYVIPMODIFY);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown id gives 0 from the lookup, so the whole block is skipped and the method falls
    // through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read before the switch, and a missing tag throws even when the layout is known,
      // so a root view must carry its tag before this call.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYACCOUNT: {
          // Tags follow the form "layout/<name>_0". equals is called on the literal, so a
          // non-String tag simply fails the comparison and reaches the IllegalArgumentException
          // with the tag in the message.
          if ("layout/activity_account_0".equals(tag)) {
            return new ActivityAccountBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_account is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYBALANCEPAY: {
          if ("layout/activity_balance_pay_0".equals(tag)) {
            return new ActivityBalancePayBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_balance_pay is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEXAMTEST: {
          if ("layout/activity_exam_test_0".equals(tag)) {
            return new ActivityExamTestBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_exam_test is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYGETPASS: {
          if ("layout/activity_get_pass_0".equals(tag)) {
            return new ActivityGetPassBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_get_pass is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGIN: {
          if ("layout/activity_login_0".equals(tag)) {
            return new ActivityLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREAD: {
          if ("layout/activity_read_0".equals(tag)) {
            return new ActivityReadBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_read is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREGISTER: {
          if ("layout/activity_register_0".equals(tag)) {
            return new ActivityRegisterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_register is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSCANPAY: {
          if ("layout/activity_scan_pay_0".equals(tag)) {
            return new ActivityScanPayBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_scan_pay is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTEST: {
          if ("layout/activity_test_0".equals(tag)) {
            return new ActivityTestBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_test is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTESTREADY: {
          if ("layout/activity_test_ready_0".equals(tag)) {
            return new ActivityTestReadyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_test_ready is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTRACK: {
          if ("layout/activity_track_0".equals(tag)) {
            return new ActivityTrackBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_track is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVIDEO: {
          if ("layout/activity_video_0".equals(tag)) {
            return new ActivityVideoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_video is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVIP: {
          if ("layout/activity_vip_0".equals(tag)) {
            return new ActivityVipBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_vip is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVIPMODPASS: {
          if ("layout/activity_vip_mod_pass_0".equals(tag)) {
            return new ActivityVipModPassBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_vip_mod_pass is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVIPMODIFY: {
          if ("layout/activity_vip_modify_0".equals(tag)) {
            return new ActivityVipModifyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_vip_modify is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids absent from INTERNAL_LAYOUT_ID_LOOKUP. Every code stored there
    // has a case, and each case either returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays return null before any lookup, which keeps views[0] below in range.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and a missing tag throws as in the single-view form.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no case, so a known layout whose first view is tagged still yields null
      // here.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same value an unknown tag gets, so callers cannot tell the two
    // apart.
    if (tag == null) {
      return 0;
    }
    // The lookup is by exact string. "layout/activity_login_0" gives R.layout.activity_login,
    // while "layout/activity_login_1" is absent and gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is registered, mapping to "_all"; any other id gets null from the SparseArray.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single dependency added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * As a nested class, its table is built on first use by convertBrIdToString, not when the outer
   * class loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Keys are the same tag strings getDataBinder checks, and values are the R.layout ids, so this
     * table reverses that check.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(15);

    static {
      sKeys.put("layout/activity_account_0", com.elnelor.learnenglish.R.layout.activity_account);
      sKeys.put("layout/activity_balance_pay_0", com.elnelor.learnenglish.R.layout.activity_balance_pay);
      sKeys.put("layout/activity_exam_test_0", com.elnelor.learnenglish.R.layout.activity_exam_test);
      sKeys.put("layout/activity_get_pass_0", com.elnelor.learnenglish.R.layout.activity_get_pass);
      sKeys.put("layout/activity_login_0", com.elnelor.learnenglish.R.layout.activity_login);
      sKeys.put("layout/activity_read_0", com.elnelor.learnenglish.R.layout.activity_read);
      sKeys.put("layout/activity_register_0", com.elnelor.learnenglish.R.layout.activity_register);
      sKeys.put("layout/activity_scan_pay_0", com.elnelor.learnenglish.R.layout.activity_scan_pay);
      sKeys.put("layout/activity_test_0", com.elnelor.learnenglish.R.layout.activity_test);
      sKeys.put("layout/activity_test_ready_0", com.elnelor.learnenglish.R.layout.activity_test_ready);
      sKeys.put("layout/activity_track_0", com.elnelor.learnenglish.R.layout.activity_track);
      sKeys.put("layout/activity_video_0", com.elnelor.learnenglish.R.layout.activity_video);
      sKeys.put("layout/activity_vip_0", com.elnelor.learnenglish.R.layout.activity_vip);
      sKeys.put("layout/activity_vip_mod_pass_0", com.elnelor.learnenglish.R.layout.activity_vip_mod_pass);
      sKeys.put("layout/activity_vip_modify_0", com.elnelor.learnenglish.R.layout.activity_vip_modify);
    }
  }
}
