/*
 * Fills up to eight fixed text rows from three parallel string resources. Each resource holds
 * pipe-separated entries, and row i combines entry i of the letters, titles and subtitles. The
 * letters resource sets how many rows are filled. Entries past the eighth have no row and are
 * dropped. Rows beyond the number of letters keep their layout text.
 */
package com.torromex.rupee.controller.fragments.tutorials;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.rupee.R;
import com.torromex.rupee.controller.fragments.BaseFragment;

public class TutorialFragment8Metric extends BaseFragment
{
    private TextView line1;
    private TextView line2;
    private TextView line3;
    private TextView line4;
    private TextView line5;
    private TextView line6;
    private TextView line7;
    private TextView line8;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View inflatedView = inflater.inflate(R.layout.tutorial_fragment_8_metric, container, false);

        line1 = inflatedView.findViewById(R.id.line_1);
        line2 = inflatedView.findViewById(R.id.line_2);
        line3 = inflatedView.findViewById(R.id.line_3);
        line4 = inflatedView.findViewById(R.id.line_4);
        line5 = inflatedView.findViewById(R.id.line_5);
        line6 = inflatedView.findViewById(R.id.line_6);
        line7 = inflatedView.findViewById(R.id.line_7);
        line8 = inflatedView.findViewById(R.id.line_8);

        // The pipe is escaped because split takes a regular expression, and a bare "|" would split
        // between every character.
        String[] letters = getString(R.string.help_8_letters).split("\\|");
        String[] titles = getString(R.string.help_8_titles).split("\\|");
        String[] subtitles = getString(R.string.help_8_subtitles).split("\\|");

        // The titles and subtitles must each have at least as many entries as the letters, up to
        // eight. A shorter array throws ArrayIndexOutOfBoundsException at the format call.
        for (int i = 0; i < letters.length; i++)
        {
            TextView line = null;

            // The switch has no default, so for an index of 8 or more line stays null and the
            // entry is skipped below.
            switch (i)
            {
                case 0:
                    line = line1;
                    break;
                case 1:
                    line = line2;
                    break;
                case 2:
                    line = line3;
                    break;
                case 3:
                    line = line4;
                    break;
                case 4:
                    line = line5;
                    break;
                case 5:
                    line = line6;
                    break;
                case 6:
                    line = line7;
                    break;
                case 7:
                    line = line8;
                    break;
            }

            if (line != null)
            {
                // Two spaces separate the parts: letters "A|B", titles "Alpha|Beta" and subtitles
                // "one|two" give row 1 "A  Alpha  one" and row 2 "B  Beta  two".
                String text = String.format("%s  %s  %s", letters[i], titles[i], subtitles[i]);
                line.setText(text);
            }
        }

        return inflatedView;
    }
}
