package com.game.sdk.reconstract.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.game.sdk.reconstract.utils.GlobalUtil;
import com.game.sdk.reconstract.utils.ULogUtil;

/**
 * Base of the account screens, which {@link UserCenterActivity} hosts: resources by name, the way between
 * screens, and the view callbacks of RegisterPresenter, which the screens override.
 */
public class UserBaseFragment extends Fragment {
    private static final String TAG = UserBaseFragment.class.getName();

    protected FragmentActivity baseActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        baseActivity = (FragmentActivity) context;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T getFragmentByName(Context context, Class<T> fragmentClass) {
        return (T) Fragment.instantiate(context, fragmentClass.getName());
    }

    protected int getLayoutByName(String name) {
        return getResources().getIdentifier(name, "layout", baseActivity.getPackageName());
    }

    protected int getIdByName(String name) {
        return getResources().getIdentifier(name, "id", baseActivity.getPackageName());
    }

    /**
     * Shows the screen in place of this one; back returns here.
     */
    protected void redirectFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).addToBackStack(null).commit();
    }

    /**
     * Shows the screen in place of this one and of those before it; back leaves the activity.
     */
    protected void redirectFragmentCantGoBackNew(Fragment fragment) {
        FragmentManager manager = getFragmentManager();
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    protected void onBackPressed() {
        baseActivity.onBackPressed();
    }

    protected void finishActivity() {
        baseActivity.finish();
    }

    /**
     * Back to the first screen that the activity showed.
     */
    protected void onBacktoCenterPressed() {
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    protected void logMyClickEvent(String event) {
        ULogUtil.d(TAG, "[click] " + event);
    }

    public String getPhone() {
        return "";
    }

    public String getPassword() {
        return "";
    }

    public String getVCode() {
        return "";
    }

    public void sendCodeResult(boolean resultState, String errMsg) {
    }

    public void onBindPhoneSuccess() {
    }

    public void resetPwdSuccess(String resultJson) {
        GlobalUtil.shortToast("密码重置成功");
    }
}
