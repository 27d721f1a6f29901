// Small stand-in for the MaterialChipsInput library (com.github.pchmn:MaterialChipsInput 1.0.8, not served
// here), written from its callers in this app: only the members the app uses.
package com.pchmn.materialchips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pchmn.materialchips.model.ChipInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The user types in a text field, picks entries from the list given to setFilterableList, and each
 * pick shows as a chip above the field (a tap on a chip removes it). getSelectedChipList returns the
 * picked entries.
 */
public class ChipsInput extends LinearLayout {

    private final LinearLayout chipsRow;
    private final AutoCompleteTextView editText;
    private final List<ChipInterface> selected = new ArrayList<>();

    public ChipsInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        chipsRow = new LinearLayout(context);
        chipsRow.setOrientation(HORIZONTAL);
        addView(chipsRow);
        editText = new AutoCompleteTextView(context);
        editText.setThreshold(1);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Entry entry = (Entry) editText.getAdapter().getItem(position);
                editText.setText(null);
                if (!selected.contains(entry.chip)) {
                    addChip(entry.chip);
                }
            }
        });
    }

    public void setFilterableList(List<? extends ChipInterface> list) {
        List<Entry> entries = new ArrayList<>();
        for (ChipInterface chip : list) {
            entries.add(new Entry(chip));
        }
        editText.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, entries));
    }

    public List<? extends ChipInterface> getSelectedChipList() {
        return selected;
    }

    private void addChip(final ChipInterface chip) {
        selected.add(chip);
        final TextView chipView = new TextView(getContext());
        chipView.setText(chip.getLabel());
        chipView.setPadding(16, 8, 16, 8);
        chipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selected.remove(chip);
                chipsRow.removeView(chipView);
            }
        });
        chipsRow.addView(chipView);
    }

    // The adapter filters and shows entries by their text: the label, then the info.
    private static class Entry {
        final ChipInterface chip;

        Entry(ChipInterface chip) {
            this.chip = chip;
        }

        @Override
        public String toString() {
            return chip.getInfo() == null ? chip.getLabel() : chip.getLabel() + " " + chip.getInfo();
        }
    }
}
