/*
 * Shows a labelled dropdown as one header widget plus one option widget per choice, all handed to
 * the host screen through the add and remove callbacks given at construction. Pressing and
 * releasing the header without moving it opens or closes the list, and dragging it past a small
 * threshold moves the whole dropdown within the window. Each option widget is built when the list
 * opens and sized to its wrapped description, and the widgets are stacked directly under the
 * header. Clicking an option selects it, fires the selection callback if the index changed, and
 * closes the list. Opening, closing and moving each run the state-change callback.
 */
package com.cyvavik.gui.component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_5481;
import net.minecraft.class_6381;
import net.minecraft.class_6382;

import org.jetbrains.annotations.Nullable;

/**
 * A reusable dropdown component.
 */
@Environment(EnvType.CLIENT)
public class Dropdown {
    @Environment(EnvType.CLIENT)
    public static class DropdownOption {
        public final String label;
        public final String description;
        public DropdownOption(String label, String description) {
            this.label = label;
            this.description = description;
        }
        public DropdownOption(String label) {
            this(label, null);
        }
    }
    private final String label;
    private int x, y, width, height;
    private List<DropdownOption> options;
    /**
     * The constructor does not check this against the option list, so an empty list makes
     * getSelectedOption and the header's drawing throw on the first lookup.
     */
    private int selectedIndex = 0;
    private boolean expanded = false;
    private int optionHeight = 20;
    /**
     * Set from the width argument and used only as a lower bound; the real width is computed from
     * the text.
     */
    private int minWidth = 120;
    private @Nullable Runnable onSelectionChanged;
    private final List<DropdownOptionWidget> optionWidgets = new ArrayList<>();
    /**
     * Each header and option widget is passed to these so the owning screen can register or drop
     * it; the dropdown never draws its widgets itself.
     */
    private final Consumer<class_339> addHeaderFn;
    private final Consumer<class_339> removeHeaderFn;
    private final Consumer<DropdownOptionWidget> addFn;
    private final Consumer<DropdownOptionWidget> removeFn;
    private DropdownHeaderWidget headerWidget;

    public Dropdown(String label, int x, int y, int width, int height, List<?> options,
                   Consumer<class_339> addHeaderFn,
                   Consumer<class_339> removeHeaderFn,
                   Consumer<DropdownOptionWidget> addFn,
                   Consumer<DropdownOptionWidget> removeFn) {
        this.label = label;
        this.x = x;
        this.y = y;
        this.minWidth = width;
        this.height = height;
        // Only the first element is tested, so when it is a String every element must be one or
        // the cast throws; an empty list or a list of options is kept as the same list object, not
        // a copy.
        if (!options.isEmpty() && options.get(0) instanceof String) {
            this.options = new ArrayList<>();
            for (Object o : options) {
                this.options.add(new DropdownOption((String)o));
            }
        } else {
            @SuppressWarnings("unchecked")
            List<DropdownOption> opts = (List<DropdownOption>) options;
            this.options = opts;
        }
        // Calculate width for longest option label or wrapped description
        class_327 tr = class_310.method_1551().field_1772;
        // maxWidth starts at the label's text width and grows to the widest option label and
        // wrapped description line.
        int maxWidth = tr.method_1727(label);
        for (DropdownOption opt : this.options) {
            maxWidth = Math.max(maxWidth, tr.method_1727(opt.label));
            if (opt.description != null && !opt.description.isEmpty()) {
                // Descriptions are wrapped at the widest text so far plus 10, so a line may end up
                // wider than any label and widen the box.
                int descWidth = maxWidth + 10;
                for (class_5481 line : tr.method_1728(class_2561.method_43470(opt.description), descWidth)) {
                    maxWidth = Math.max(maxWidth, tr.method_30880(line));
                }
            }
        }
        // Twenty pixels of room are added for padding and the arrow; e.g. a widest text of 80
        // gives 100, which a minimum of 120 raises to 120.
        this.width = Math.max(minWidth, maxWidth + 20);
        this.addHeaderFn = addHeaderFn;
        this.removeHeaderFn = removeHeaderFn;
        this.addFn = addFn;
        this.removeFn = removeFn;
        initHeader();
    }

    /**
     * Must run after the callbacks are stored, since it hands the new header to addHeaderFn right
     * away.
     */
    private void initHeader() {
        headerWidget = new DropdownHeaderWidget(x, y, width, height, this);
        addHeaderFn.accept(headerWidget);
    }

    public void setOnSelectionChanged(@Nullable Runnable callback) {
        this.onSelectionChanged = callback;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns the label text, not the description.
     */
    public String getSelectedOption() {
        return options.get(selectedIndex).label;
    }

    /**
     * Out-of-range indexes are ignored, and the callback runs only on a real change, so
     * reselecting the current option is silent.
     */
    public void setSelectedIndex(int index) {
        if (index >= 0 && index < options.size() && selectedIndex != index) {
            selectedIndex = index;
            if (onSelectionChanged != null) onSelectionChanged.run();
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void render(class_332 context, int mouseX, int mouseY, float delta) {}

    /**
     * Reading from the header keeps this right even if the widget was moved through its own
     * setters rather than setPosition.
     */
    public int getX() {
        // Always track the header widget's live position
        return headerWidget != null ? headerWidget.method_46426() : x;
    }

    public int getY() {
        // Always track the header widget's live position
        return headerWidget != null ? headerWidget.method_46427() : y;
    }

    public void showOptions() {
        showOptionsInternal();
    }
    public void hideOptions() {
        hideOptionsInternal();
    }

    private void showOptionsInternal() {
        expanded = true;
        // Only clears the local list; widgets already handed to addFn are released only in
        // hideOptionsInternal.
        optionWidgets.clear();
        for (int i = 0; i < options.size(); i++) {
            DropdownOption opt = options.get(i);
            // Each option grows to fit its wrapped description
            class_327 tr = class_310.method_1551().field_1772;
            int labelHeight = tr.field_2000;
            int descLines = 0;
            List<class_5481> wrappedDesc = Collections.emptyList();
            if (opt.description != null && !opt.description.isEmpty()) {
                wrappedDesc = new ArrayList<>();
                for (class_5481 line : tr.method_1728(class_2561.method_43470(opt.description), width - 10)) {
                    wrappedDesc.add(line);
                }
                descLines = wrappedDesc.size();
            }
            // With a line height of 9 and a description wrapping to 2 lines this gives 9 + 18 + 8
            // = 35 pixels.
            int optHeight = labelHeight + (descLines * labelHeight) + 8; // 4px padding top/bottom
            // The first option sits right under the header; each later one starts at the bottom
            // edge of the one before, so heights can differ.
            int optY = i == 0 ? y + height : optionWidgets.get(i-1).method_46427() + optionWidgets.get(i-1).method_25364();
            int idx = i;
            // The index is copied to an effectively final local so the click lambda selects this
            // row; the selected row is fixed when the widget is built.
            DropdownOptionWidget w = new DropdownOptionWidget(
                x, optY,
                width, optHeight, opt, wrappedDesc,
                () -> { setSelectedIndex(idx); hideOptions(); },
                idx == selectedIndex
            );
            optionWidgets.add(w);
            addFn.accept(w);
        }
        // Runs after all widgets are added so a listener sees the full open list.
        if (onStateChanged != null) onStateChanged.run();
    }

    /**
     * Hands every open option widget to removeFn before clearing, so the screen drops exactly what
     * showOptionsInternal added.
     */
    private void hideOptionsInternal() {
        expanded = false;
        for (DropdownOptionWidget w : optionWidgets) {
            removeFn.accept(w);
        }
        optionWidgets.clear();
        if (onStateChanged != null) onStateChanged.run();
    }

    // Custom header widget
    @Environment(EnvType.CLIENT)
    public static class DropdownHeaderWidget extends class_339 {
        /**
         * The header reads the parent's private fields directly and drives its show, hide and
         * setPosition.
         */
        private final Dropdown parent;
        private boolean dragging = false;
        /**
         * Offsets are the press point relative to the header's corner, so the grabbed spot stays
         * under the cursor while dragging.
         */
        private int dragOffsetX = 0, dragOffsetY = 0;
        private int mouseDownX = 0, mouseDownY = 0;
        private boolean mouseDown = false;
        /**
         * Set once a drag begins and read on release to tell a click from a drag.
         */
        private boolean wasDragged = false;
        private static final int DRAG_THRESHOLD = 4; // pixels
        public DropdownHeaderWidget(int x, int y, int width, int height, Dropdown parent) {
            super(x, y, width, height, class_2561.method_43470(""));
            this.parent = parent;
        }
        @Override
        public void method_25348(double mouseX, double mouseY) {
            // All logic handled in mouse press/release for click/drag distinction
        }
        // Drag support: only starts moving once the threshold is exceeded
        @Override
        public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
            // Drag handling only applies after a left-button press that began on this header.
            if (button == 0 && mouseDown) {
                int dx = (int)Math.abs(mouseX - mouseDownX);
                int dy = (int)Math.abs(mouseY - mouseDownY);
                // The threshold is strict, so moving 4 pixels still counts as a click and 5 starts
                // a drag.
                if (!dragging && (dx > DRAG_THRESHOLD || dy > DRAG_THRESHOLD)) {
                    dragging = true;
                    wasDragged = true;
                }
                if (dragging) {
                    int newX = (int)mouseX - dragOffsetX;
                    int newY = (int)mouseY - dragOffsetY;
                    // Clamp to screen bounds
                    int winW = class_310.method_1551().method_22683().method_4486();
                    int winH = class_310.method_1551().method_22683().method_4502();
                    // Keeps the whole box on screen; with a 640-wide window and width 120, x is
                    // clamped to 0..520.
                    newX = Math.max(0, Math.min(newX, winW - parent.width));
                    newY = Math.max(0, Math.min(newY, winH - parent.height));
                    parent.setPosition(newX, newY);
                    return true;
                }
            }
            return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
        }
        // Toggle the options on release if not dragged
        @Override
        public boolean method_25406(double mouseX, double mouseY, int button) {
            // Drag state is reset before toggling so the next press starts fresh.
            if (button == 0 && mouseDown) {
                dragging = false;
                mouseDown = false;
                if (!wasDragged) {
                    if (!parent.expanded) parent.showOptions();
                    else parent.hideOptions();
                }
                wasDragged = false;
                return true;
            }
            return super.method_25406(mouseX, mouseY, button);
        }
        @Override
        public boolean method_25402(double mouseX, double mouseY, int button) {
            // A press outside the header is passed to the base class and does not arm dragging or
            // toggling.
            if (button == 0 && method_25405(mouseX, mouseY)) {
                mouseDown = true;
                wasDragged = false;
                mouseDownX = (int)mouseX;
                mouseDownY = (int)mouseY;
                dragOffsetX = (int)mouseX - method_46426();
                dragOffsetY = (int)mouseY - method_46427();
                return true;
            }
            return super.method_25402(mouseX, mouseY, button);
        }
        @Override
        protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
            if (parent.label != null && !parent.label.isEmpty()) {
                int labelColor = 0xFFAAAAAA;
                // Draw label just above the dropdown box
                int labelY = method_46427() - class_310.method_1551().field_1772.field_2000 - 2;
                context.method_51433(class_310.method_1551().field_1772, parent.label, method_46426(), labelY, labelColor, false);
            }
            int bgColor = 0xFF202020;
            int borderColor = 0xFFAAAAAA;
            context.method_25294(method_46426(), method_46427(), method_46426() + method_25368(), method_46427() + method_25364(), bgColor);
            context.method_49601(method_46426(), method_46427(), method_25368(), method_25364(), borderColor);
            String text = parent.getSelectedOption();
            int textColor = 0xFFFFFF;
            int textH = class_310.method_1551().field_1772.field_2000;
            // The selected label is centred vertically; a height of 20 and a line height of 9 put
            // it 5 pixels down, by integer division.
            context.method_51433(class_310.method_1551().field_1772, text, method_46426() + 5, method_46427() + (method_25364() - textH) / 2, textColor, false);
            // Draw arrow
            context.method_51433(class_310.method_1551().field_1772, parent.expanded ? "\u25b2" : "\u25bc", method_46426() + method_25368() - 12, method_46427() + (method_25364() - textH) / 2, 0xAAAAAA, false);
        }
        @Override
        protected void method_47399(class_6382 builder) {
            // The narration gives the current selection rather than the dropdown's label.
            builder.method_37034(class_6381.field_33788, class_2561.method_43470(parent.getSelectedOption()));
        }
    }

    // Option widget for dropdown options
    @Environment(EnvType.CLIENT)
    public static class DropdownOptionWidget extends class_339 {
        private final Runnable onClick;
        private final boolean selected;
        private final DropdownOption option;
        private final List<class_5481> wrappedDesc;
        public DropdownOptionWidget(int x, int y, int width, int height, DropdownOption option, List<class_5481> wrappedDesc, Runnable onClick, boolean selected) {
            super(x, y, width, height, class_2561.method_43470(option.label));
            this.option = option;
            this.wrappedDesc = wrappedDesc;
            this.onClick = onClick;
            this.selected = selected;
        }
        @Override
        protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
            // The selected flag is fixed at construction, which works because the list is rebuilt
            // every time it opens.
            int bg = selected ? 0xFF4444AA : 0xFF181818;
            int borderColor = 0xFFAAAAAA;
            context.method_25294(method_46426(), method_46427(), method_46426() + method_25368(), method_46427() + method_25364(), bg);
            context.method_49601(method_46426(), method_46427(), method_25368(), method_25364(), borderColor);
            // Draw label (title)
            int textY = method_46427() + 4; // small padding from the top
            context.method_51433(class_310.method_1551().field_1772, option.label, method_46426() + 5, textY, 0xFFFFFF, false);
            // Draw wrapped description if present
            int labelHeight = class_310.method_1551().field_1772.field_2000;
            // Each description line advances by one line height, leaving 3 pixels under the last
            // line given that height formula.
            int descY = textY + labelHeight + 1;
            if (wrappedDesc != null && !wrappedDesc.isEmpty()) {
                for (class_5481 line : wrappedDesc) {
                    context.method_51430(class_310.method_1551().field_1772, line, method_46426() + 5, descY, 0xFFCCCCCC, false);
                    descY += labelHeight;
                }
            }
        }
        @Override
        public void method_25348(double mouseX, double mouseY) {
            // This runs the lambda from showOptionsInternal, which selects and then closes,
            // removing this widget.
            onClick.run();
        }
        @Override
        protected void method_47399(class_6382 builder) {
            // Narrates the message set in the constructor, which is the option's label.
            builder.method_37034(class_6381.field_33788, method_25369());
        }
    }

    /**
     * Updates both the stored position and the live widgets, so later openings also start from the
     * new spot.
     */
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        if (headerWidget != null) {
            headerWidget.method_46421(x);
            headerWidget.method_46419(y);
        }
        if (optionWidgets != null) {
            // Options have varying heights, so stack each below the previous one
            int optY = y + height;
            for (int i = 0; i < optionWidgets.size(); i++) {
                DropdownOptionWidget w = optionWidgets.get(i);
                w.method_46421(x);
                w.method_46419(optY);
                optY += w.method_25364();
            }
        }
        // Runs on every move, including each drag step, so listeners hear about it often during a
        // drag.
        if (onStateChanged != null) onStateChanged.run();
    }

    private boolean dragging = false;
    private int dragOffsetX = 0, dragOffsetY = 0;
    private int mouseDownX = 0, mouseDownY = 0;
    private boolean mouseDown = false;
    private boolean wasDragged = false;
    private static final int DRAG_THRESHOLD = 4; // pixels

    private boolean hit(double mx, double my, int rx, int ry, int rw, int rh) {
        return mx >= rx && mx <= rx + rw && my >= ry && my <= ry + rh;
    }

    public void setOnStateChanged(Runnable callback) {
        this.onStateChanged = callback;
    }

    /**
     * Writes the flag to the header's field_22763, and on deactivation also closes an open list so
     * no options stay on screen.
     */
    public void setActive(boolean active) {
        if (headerWidget != null) {
            headerWidget.field_22763 = active;
        }
        if (!active && expanded) {
            hideOptions();
        }
    }

    private Runnable onStateChanged;
}
