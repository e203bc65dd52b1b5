/*
 * Second tutorial slide: a static page whose title and description come from the slide 2 string
 * resources.
 */
package com.torromex.rupee.controller.fragments.tutorials;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.rupee.R;
import com.torromex.rupee.controller.fragments.BaseFragment;

public class TutorialFragment2 extends BaseFragment
{
    private TextView textTitle;
    private TextView textDescription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // This layout is shared with TutorialFragment1.
        View inflatedView = inflater.inflate(R.layout.tutorial_fragment_1_2, container, false);

        textTitle = inflatedView.findViewById(R.id.text_title);
        // The strings are read each time the view is built, so after a language change the slide
        // shows the new text once it is recreated.
        textTitle.setText(getString(R.string.help_2_title));

        textDescription = inflatedView.findViewById(R.id.text_description);
        textDescription.setText(getString(R.string.help_2_text));

        // inflate ran with attachToRoot false, so the view is returned for the fragment manager to
        // attach.
        return inflatedView;
    }
}
