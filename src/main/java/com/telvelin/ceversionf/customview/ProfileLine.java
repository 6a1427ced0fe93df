/*
 * Builds one row of an edit-profile form. It inflates a row layout, sets the title and the
 * editor's hint from string resource ids, styles the supplied ServerParamEditText and places it in
 * the row's right container. getEditors then gathers the editors of a list of rows, in the same
 * order, for callers that work on the fields alone.
 */
package com.telvelin.ceversionf.customview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvelin.cecommon.customview.ServerParamEditText;
import com.telvelin.ceversionf.R;

import java.util.ArrayList;
import java.util.List;

public class ProfileLine {

    /**
     * Fills the right container in both directions; each instance has its own params object
     * because the field is not static.
     */
    private final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
            , RelativeLayout.LayoutParams.MATCH_PARENT);
    public View view;
    public int leftTitleText;
    public int editorHintText;
    public ServerParamEditText editor;

    public ProfileLine(Context context, int leftTitleText, int editorHintText,
                       ServerParamEditText editor) {
        this.leftTitleText = leftTitleText;
        this.editorHintText = editorHintText;
        this.editor = editor;
        editor.setBackground(null);
        editor.setTextSize(14);
        // Opaque light grey text at 14 sp, right-aligned and vertically centred.
        editor.setTextColor(0xFFa1a1a1);
        editor.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        view = View.inflate(context, R.layout.f_inflater_edit_profile_line, null);
        ((TextView) view.findViewById(R.id.f_edit_profile_left_text_title)).setText(leftTitleText);
        // The editor is then added to the row's right container, so it must have no parent yet:
        // ViewGroup.addView throws for a child that already has one.
        editor.setHint(editorHintText);
        ((RelativeLayout) view.findViewById(R.id.f_activity_profile_line_right)).addView(editor, p);
    }

    public static List<ServerParamEditText> getEditors(List<ProfileLine> profileLines) {
        // One editor per row, in row order; an empty list gives an empty result.
        List<ServerParamEditText> editorsList = new ArrayList<>(profileLines.size());
        for (ProfileLine l : profileLines) {
            editorsList.add(l.editor);
        }
        return editorsList;
    }
}
