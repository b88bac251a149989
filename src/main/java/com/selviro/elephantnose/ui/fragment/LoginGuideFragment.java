/*
 * Entry screen that sends register and login taps through the navigation graph to their fragments.
 * The back arrow finishes the whole host activity instead of popping the navigation stack. The
 * screen has no view setup or data of its own.
 */
package com.selviro.elephantnose.ui.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.selviro.elephantnose.R;
import com.selviro.elephantnose.databinding.FragmentLoginGuideBinding;
import com.selviro.elephantnose.ui.base.BaseFragment;

public class LoginGuideFragment extends BaseFragment<FragmentLoginGuideBinding> {

    /**
     * Resolves the controller from the fragment's view, so it is valid only after the view exists,
     * as it does in the click handlers below.
     */
    private NavController getNavController() {
        return Navigation.findNavController(getView());
    }

    @Override
    protected FragmentLoginGuideBinding getViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentLoginGuideBinding.inflate(inflater, container, false);
    }


    @Override
    protected void initView() {
        // do nothing
    }

    @Override
    protected void initData() {
        // do nothing
    }

    @Override
    protected void initListener() {
        binding.btRegister.setOnClickListener(v -> getNavController().navigate(R.id.action_loginGuideFragment_to_registerFragment));
        binding.btLogin.setOnClickListener(v -> getNavController().navigate(R.id.action_loginGuideFragment_to_loginFragment));
        binding.ivArrow.setOnClickListener(v -> requireActivity().finish());
    }
}
