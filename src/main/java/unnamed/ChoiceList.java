/*
 * Shows a vertical list of text buttons, keeps one highlighted index, and reports a choice to the
 * theme when the user fires it. Each item is a PointerButton child whose id is its position at add
 * time, and this list is passed as its theme so its events come back through onEvent. A payload
 * vector runs alongside the children, but only the two-argument addItem fills it. Selection moves
 * by up/down keys (wrapping and skipping disabled items), by digit keys 1 to 9 (select and fire),
 * by pointer event type 3 (fire), or by a child's own event. layoutChildren re-applies the
 * selection after children are laid out, and followSelection decides whether selecting scrolls the
 * item into view.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import calrarel.CalraRel;

public final class ChoiceList extends Panel implements SelectionSource, Theme {

    /**
     * Highlighted child position; handleKey steps it before selectItem stores it again.
     */
    private int selectedIndex;
    /**
     * Payloads in add order; positions match the children only when every item was added with a
     * payload.
     */
    private Vector payloads;
    /**
     * When non-null, fireSelected sends actions[selectedIndex] as is, so it needs at least as many
     * entries as there are items.
     */
    private UiEvent[] actions;
    /**
     * -1 means no cap; otherwise layoutChildren lays each item out at this width and derives
     * preferredWidth from the widest one.
     */
    private int maxWidth = -1;
    private final boolean compact;
    /**
     * While false, selectItem highlights the chosen item without relaying or scrolling it; pointer
     * event types 1 and 2 clear it, and keys and other pointer events set it again.
     */
    private boolean followSelection = true;

    static {
        CalraRel.classLoaded("cf");
    }

    /**
     * Mode 1 gets a white scheme with no scrollbar or border, and any other mode takes palette
     * colours. Choices go through addItem in order, so the first one ends up selected; a null
     * array leaves the list empty.
     */
    public ChoiceList(String id, String choices[], UiEvent actions[], Theme aTheme, boolean compact, int mode, ScreenManager screens) {
        super(id, aTheme, screens);
        if (mode == 1) {
            setColours(0xffffff, 0xffffff, 0xffffff, 0, 0xffffff, 0x666666, -1);
            setShowScrollbar(false);
            drawBorder = false;
        } else {
            setColours(resources.pickColor(com.ralnerex.messenger.UiResources.colorsPale),
              resources.pickColor(com.ralnerex.messenger.UiResources.colorsPale),
              resources.pickColor(com.ralnerex.messenger.UiResources.colorsPale), 0, 0x333333, 0xffffff, 1);
        }
        this.compact = compact;
        this.actions = actions;
        this.payloads = new Vector(0);
        if (choices != null) {
            for (int i = 0; i < choices.length; i++) {
                addItem(choices[i]);
            }
        }
    }

    /**
     * Walks the children in order to find the position of the one that raised the event, then
     * selects it without firing; events from sources that are not AdPanel are ignored.
     */
    public final void onEvent(UiEvent action) {
        if (action.getSource() instanceof AdPanel) {
            int index = 0;
            for (Enumeration items = getChildren().elements(); items.hasMoreElements(); index++) {
                AdPanel item = (AdPanel) items.nextElement();
                if (item == action.getSource()) {
                    selectItem(index);
                    break;
                }
            }
        }
    }

    /**
     * Children and payloads are emptied together so their positions stay aligned for later adds.
     */
    public final void clearItems() {
        removeAllChildren();
        payloads.removeAllElements();
    }

    public final void addItem(String label) {
        // When compact, the first items get a quick-button prefix
        int listSize = getChildren().size();
        String prefix = "";
        // listSize runs 0 to 8 here, so nine items are prefixed, matching digit keys 1 to 9 in
        // handleKey; for example, the third item has listSize 2 and is reached by key '3'.
        if (listSize <= 8 && compact) {
            prefix = "`iquickbutton.10/" + listSize + "`  ";
        }
        AdPanel item = new PointerButton("" + getChildren().size(), prefix + label, this);
        if (compact) {
            item.setPadding(2);
        }
        item.setAlignment(7);
        item.setTextColor(0xFFFFFF);
        item.setBackgroundColour(0x000000);
        add(item);
        // Only the very first item triggers a selection, so later adds keep whatever is selected.
        if (getChildren().size() == 1) {
            selectItem(0);
        }
    }

    public final void addItem(String label, Object payload) {
        addItem(label);
        // The payload is appended after its item, so both land at the same position when the
        // vectors were aligned before.
        payloads.addElement(payload);
    }

    // @param index a number between 0 and number of items in the list
    public final boolean selectItem(int index) {
        // range check
        if (index < 0 || index >= getChildren().size()) {
            return false;
        }

        // run through list and select..
        int position = 0;
        // Every child is visited, so afterwards exactly the chosen item is highlighted and all
        // others are cleared and relaid.
        for (Enumeration items = getChildren().elements(); items.hasMoreElements(); ) {

            // set selected flag..
            AdPanel item = (AdPanel) items.nextElement();
            if (index == (position++)) {
                item.setHighlighted(true);

                // optional scroll
                if (followSelection) {
                    item.relayout();
                    // Scrolls to the item's vertical centre; an item at y 40 with height 20 gives
                    // target 50.
                    scrollTo(item.getY() + (item.getHeight() >> 1));
                }
            } else { // reset previous selection..
                item.setHighlighted(false);
                item.relayout();
            }
        }
        selectedIndex = index;
        return true;
    }

    public final void fitToScreen() {
        final int WIDTH = MainCanvas.getScreenWidth();
        final int SIZE_PERCENTAGE = 80;
        // For a 240-wide screen this caps the width at 192; relayout then measures the items
        // against that cap in layoutChildren.
        setMaxWidth(SIZE_PERCENTAGE * WIDTH / 100);
        setLayoutMode(1);
        relayout();
    }

    protected final void layoutChildren() {
        height = preferredHeight;

        // pre-layout list items before size check.
        // find the widest item
        if (maxWidth != -1) {
            // Each item is laid out at maxWidth so its content width can be read; the widest sets
            // the list width. Example: widest 100 and paddingLeft 2 give 3 + 100 + 3 + 2 + 5 =
            // 113.
            int maxItemWidth = 0;
            Enumeration allItems = getChildren().elements();
            while (allItems.hasMoreElements()) {
                AdPanel button = (AdPanel) allItems.nextElement();
                button.setLayoutWidth(maxWidth);
                int buttonWidth = button.getContentWidth();
                if (buttonWidth > maxItemWidth) {
                    maxItemWidth = buttonWidth;
                }
            }
            preferredWidth = 3 + maxItemWidth + 3 + paddingLeft + 5;
        }

        // Children are placed first so the scroll in selectItem uses their new positions.
        super.layoutChildren();

        // re-apply the current selection
        selectItem(selectedIndex);
    }

    public final void setMode(int mode) {
        // Stores the mode only; nothing is relaid until the next layout.
        this.layoutMode = mode;
    }

    public final void handlePointer(int x, int y, int eventType) {
        followSelection = true;
        // Types 1 and 2 turn off scroll-to-selection for this event.
        if (eventType == 1 ||
            eventType == 2) {
            followSelection = false;
        }
        if (containsPoint(x, y)) {
            // Coordinates are shifted into the list's own space before the Panel handles them.
            super.handlePointer(x - left, y - top, eventType);
            if (eventType == 3) {
                if (isEnabled()) {
                    // Event type 3 on an enabled list fires the current selection through the key
                    // path.
                    handleKey(-1, Canvas.FIRE);
                }
            }
        }
    }


    private void fireSelected() {
        if (actions == null) {
            // Without preset actions, an event of type 1 carrying the selected child is built;
            // elementAt throws if selectedIndex is outside the children.
            theme.onEvent(new UiEvent(this, 1, getChildren().elementAt(selectedIndex)));
        } else {
            theme.onEvent(actions[selectedIndex]);
        }
    }

    // key handler, return true to bubble up
    public final boolean handleKey(int keyCode, int gameAction) {
        followSelection = true;
        if (gameAction == Canvas.FIRE) {
            fireSelected();
            return false;
        }
        if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
            int steps = getChildren().size(); // once round the list at most: none may be enabled
            // Example: four items, index 0, UP goes to 3; if 3 is disabled, the loop tries 2, and
            // so on. With all four disabled it stops after four moves, back on 0, and selects it
            // anyway.
            do {
                selectedIndex += (gameAction == Canvas.UP ? -1 : 1);
                if (selectedIndex < 0) {
                    selectedIndex = getChildren().size() - 1;
                }
                if (selectedIndex >= getChildren().size()) {
                    selectedIndex = 0;
                }
            } while (--steps > 0 && !((AdPanel) getChildren().elementAt(selectedIndex)).isEnabled());
            selectItem(selectedIndex);
            return false;
        }

        // number keys select and fire an item directly
        switch (keyCode) {
            case '1':
                if (selectItem(0)) {
                    fireSelected();
                }
                return false;
            case '2':
                if (selectItem(1)) {
                    fireSelected();
                }
                return false;
            case '3':
                if (selectItem(2)) {
                    fireSelected();
                }
                return false;
            case '4':
                if (selectItem(3)) {
                    fireSelected();
                }
                return false;
            case '5':
                if (selectItem(4)) {
                    fireSelected();
                }
                return false;
            case '6':
                if (selectItem(5)) {
                    fireSelected();
                }
                return false;
            case '7':
                if (selectItem(6)) {
                    fireSelected();
                }
                return false;
            case '8':
                if (selectItem(7)) {
                    fireSelected();
                }
                return false;
            case '9':
                if (selectItem(8)) {
                    fireSelected();
                }
                return false;
        }
        // Left and right are consumed; every other unhandled key bubbles up.
        return !(gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT);
    }


    // return payload
    public final Object getPayload() {
        // Always null; the chosen item's payload comes from getSelectedPayload.
        return null;
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final Object getSelectedPayload() {
        // Null when the index lies past the stored payloads, as happens for items added without
        // one.
        if (selectedIndex < payloads.size()) {
            return payloads.elementAt(selectedIndex);
        } else {
            return null;
        }
    }


    // see fit to screen
    public final void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public static void staticClinitSuperClone() {
        calrarel.CalraRel.classLoaded("cf");
    }

    public static void staticSuperCleaningRoutine() {}
}
