package androidx.fragment.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stands for the minified androidx.fragment.app.Fragment ("n") and hands on to the real
 * androidx Fragment 1.6.2: its lifecycle callbacks call the minified names the app overrides
 * (C onAttach, D onCreateView, F onDestroyView, G onDetach, H onPause, I onResume, J onStart,
 * K onStop) after the real super call. Field F stands for the private mCalled flag that the
 * minifier left behind from the inlined super calls; field x holds the parent fragment
 * (mParentFragment); S(), t() and x() are requireContext(), getLayoutInflater() and getResources().
 */
public class n_2 extends Fragment {
    public boolean F;
    public Fragment x;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.x = getParentFragment();
        C(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return D(inflater, container);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        F();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        G();
    }

    @Override
    public void onPause() {
        super.onPause();
        H();
    }

    @Override
    public void onResume() {
        super.onResume();
        I();
    }

    @Override
    public void onStart() {
        super.onStart();
        J();
    }

    @Override
    public void onStop() {
        super.onStop();
        K();
    }

    public void C(Context context) {
        this.F = true;
    }

    public View D(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void F() {
        this.F = true;
    }

    public void G() {
        this.F = true;
    }

    public void H() {
        this.F = true;
    }

    public void I() {
        this.F = true;
    }

    public void J() {
        this.F = true;
    }

    public void K() {
        this.F = true;
    }

    public final Context S() {
        return requireContext();
    }

    public final LayoutInflater t() {
        return getLayoutInflater();
    }

    public final Resources x() {
        return getResources();
    }
}
