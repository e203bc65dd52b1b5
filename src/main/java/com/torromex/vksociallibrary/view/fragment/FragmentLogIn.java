/*
 * Login prompt of the social section. It shows the coin reward for connecting and three buttons,
 * which send LOG_IN, OPEN_FRAGMENT_GROUPS and CLOSE_VK_BASE through VkSocialManager. The buttons
 * and reward are wired only when the manager and its input data exist. Otherwise the host activity
 * is finished and the inflated view is returned unwired.
 */
package com.torromex.vksociallibrary.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torromex.vksociallibrary.Common;
import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.model.VkSocialManager;

import java.text.DecimalFormat;

public class FragmentLogIn extends Fragment {
    private final static String LOG_TAG = FragmentLogIn.class.getSimpleName();
    private TextView countCoins;
    private LinearLayout coinsLayout;

    private ImageView imageMoney;

    public FragmentLogIn() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_log_in, container, false);
        countCoins = view.findViewById(R.id.count_coins);
        coinsLayout = view.findViewById(R.id.coins_layout);
        imageMoney = view.findViewById(R.id.image_money);
        if (VkSocialManager.getInstance() != null && VkSocialManager.getInstance().getVkBaseInput() != null)
        {
            // The reward block is hidden once the statistics manager reports a past login, and
            // shown otherwise.
            coinsLayout.setVisibility(VkSocialManager.getInstance().getVkStatisticManager().isLogInInPast()
                ? View.GONE : View.VISIBLE);
            RelativeLayout buttonConnect = (RelativeLayout) view.findViewById(R.id.button_connect);
            buttonConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each button only sends its event; this fragment does no other work on click.
                    VkSocialManager.getInstance().
                            sendFragmentEvent(FragmentEvents.LOG_IN.setObjects(null, false));
                }
            });

            TextView buttonVkGroups = (TextView) view.findViewById(R.id.button_vk_groups);
            buttonVkGroups.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VkSocialManager.getInstance().
                            sendFragmentEvent(FragmentEvents.OPEN_FRAGMENT_GROUPS.setObjects(null, false));
                }
            });

            TextView buttonNotNow = (TextView) view.findViewById(R.id.button_not_now);
            buttonNotNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VkSocialManager.getInstance().
                            sendFragmentEvent(FragmentEvents.CLOSE_VK_BASE.setObjects(null, false));
                }
            });

            // The reward amount comes from the input data and is formatted with the manager's
            // shared DecimalFormat. The coin icon is filled in by Common.
            DecimalFormat decimalFormatTwoScale = VkSocialManager.getInstance().getDecimalFormatTwoScale();
            countCoins.setText(decimalFormatTwoScale.format(VkSocialManager.getInstance().
                    getVkBaseInput().getMoneyForConnect()));
            Common.setImageMoneyInImageView(imageMoney);
        }
        else
            getActivity().finish();
        return view;
    }
}
