/*
 * A Minecraft settings screen that copies the mod's crosshair configuration into its own fields
 * once, lets the player edit them through three tabbed sections, and writes them back to the
 * config and saves when it closes. Every rebuild first copies the text in the hex boxes into
 * string fields, then discards all widgets and creates the header toggles, tabs, footer buttons
 * and only the active section's controls. Each section control is recorded with its unscrolled Y,
 * so scrolling moves it by an offset and hides it outside the band between CONTENT_TOP and the
 * bottom margin. Switching profile mode writes the pending edits to the config under the old mode,
 * switches, and reloads the fields from the config. Protected accessors expose the scroll offset,
 * content height, scrollbar geometry and labels to subclasses.
 */
package com.solraro.coleredcrosshair;

import com.solraro.coleredcrosshair.ColeredCrosshairConfig.ColorChoice;
import com.solraro.coleredcrosshair.ColeredCrosshairConfig.ProfileMode;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;

public abstract class ColeredCrosshairConfigScreenBase extends Screen {
    /**
     * Top edge of the scrollable band. The header rows sit at y 8 and 34, and the tab row ends at
     * 54, so section controls start below them and are hidden once they scroll above this line.
     */
    protected static final int CONTENT_TOP = 82;
    /**
     * Bottom edge of the scrollable band is height minus this margin. The footer buttons at height
     * - 28, which are 20 tall, sit inside this margin and never scroll.
     */
    protected static final int CONTENT_BOTTOM_MARGIN = 38;

    /**
     * Selects which group of controls buildUi creates. The title is used both for the tab label
     * and for activeSectionTitle.
     */
    private enum Section {
        CROSSHAIR("Crosshair"),
        ATTACK_INDICATOR("Attack Indicator"),
        CROSSHAIR_INDICATOR("Crosshair Indicator");

        private final String title;

        Section(String title) {
            this.title = title;
        }

        public String title() {
            return this.title;
        }
    }

    /**
     * The screen restored by onClose.
     */
    private final Screen parent;
    /**
     * Scrollable controls of the active section, each paired with its unscrolled Y. The list is
     * cleared on every rebuild. Header and footer widgets are never added here, so they stay
     * fixed.
     */
    private final List<PositionedWidget> sectionWidgets = new ArrayList<>();
    /**
     * Insertion order, set in loadState, decides the order in which rule rows appear in the
     * indicator section. The keys must match those used in writeStateToConfig and
     * dynamicRuleLabel, or a rule falls back to its defaults on save.
     */
    private final LinkedHashMap<String, DynamicRuleState> dynamicRules = new LinkedHashMap<>();

    /**
     * Kept across rebuilds, so a resize or profile change stays on the same tab.
     */
    private Section activeSection = Section.CROSSHAIR;
    /**
     * Scroll distance in pixels, kept within 0 and getMaxScroll.
     */
    private double scrollY = 0;
    /**
     * Unscrolled Y just past the last section control plus 16 px of padding. It is an absolute
     * screen coordinate, so it already includes CONTENT_TOP.
     */
    private int contentHeight = 0;
    /**
     * Minecraft calls init again when the window is resized. This flag stops those later calls
     * from reloading the config and discarding unsaved edits.
     */
    private boolean loaded = false;

    /**
     * Pending edits. The config itself is not touched until apply or changeProfileMode writes them
     * back.
     */
    private boolean enabled;
    private ProfileMode profileMode;
    private ColorChoice colorChoice;
    private String colorHex;
    private int opacity;
    private int scale;
    private boolean useVanillaCrosshair;
    private boolean useDynamicCrosshairColor;
    private boolean useColorBlending;
    private boolean useHitColor;
    private ColorChoice hitColorChoice;
    private String hitColorHex;
    private boolean useFullyChargedColor;
    private ColorChoice fullyChargedColorChoice;
    private String fullyChargedHex;
    private boolean useAttackIndicatorColor;
    private ColorChoice attackIndicatorColorChoice;
    private String attackIndicatorHex;
    private int attackIndicatorScale;
    private int attackIndicatorYOffset;
    private boolean showCrosshairIndicator;
    private boolean showCrosshairIndicatorForEntities;
    private boolean useCrosshairIndicatorColor;
    private ColorChoice crosshairIndicatorColorChoice;
    private String crosshairIndicatorHex;
    private int crosshairIndicatorOpacity;
    private int crosshairIndicatorScale;
    private boolean useCrosshairIndicatorHitColor;
    private ColorChoice crosshairIndicatorHitColorChoice;
    private String crosshairIndicatorHitHex;
    private boolean useCrosshairIndicatorDynamicColors;
    private int crosshairIndicatorLowHealthThreshold;

    /**
     * Point at the hex boxes of the current build, or are null when their section is not shown.
     * captureTextInputs reads only non-null ones, so text for hidden sections is kept in the
     * string fields.
     */
    private EditBox colorHexField;
    private EditBox hitHexField;
    private EditBox fullyChargedHexField;
    private EditBox attackIndicatorHexField;
    private EditBox crosshairIndicatorHexField;
    private EditBox crosshairIndicatorHitHexField;

    protected ColeredCrosshairConfigScreenBase(Screen parent) {
        super(Component.literal("Colered Crosshair Settings"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        if (!this.loaded) {
            this.loadState();
            this.loaded = true;
        }

        this.buildUi();
    }

    /**
     * Copies every editable value from the client config into the screen's fields. If no config
     * exists, a freshly constructed one supplies the values so the screen can still open.
     * changeProfileMode also calls this after switching profiles, which replaces all pending edits
     * with the new profile's values.
     */
    private void loadState() {
        ColeredCrosshairConfig config = ColeredCrosshairClient.getConfig();
        if (config == null) {
            config = new ColeredCrosshairConfig();
        }

        this.enabled = config.enabled;
        // A missing mode is shown and saved as GLOBAL, which keeps the exhaustive switch in
        // getProfileModeText from meeting null.
        this.profileMode = config.profileMode == null ? ProfileMode.GLOBAL : config.profileMode;
        this.colorChoice = config.color;
        // Top-level hex strings are copied as stored. Only the dynamic rules' hex values are
        // normalized on load.
        this.colorHex = config.customHex;
        this.opacity = config.opacity;
        this.scale = config.scale;
        this.useVanillaCrosshair = config.useVanillaCrosshair;
        this.useDynamicCrosshairColor = config.useDynamicCrosshairColor;
        this.useColorBlending = config.useColorBlending;

        this.useHitColor = config.useHitColor;
        this.hitColorChoice = config.hitColor;
        this.hitColorHex = config.hitCustomHex;

        this.useFullyChargedColor = config.useFullyChargedColor;
        this.fullyChargedColorChoice = config.fullyChargedColor;
        this.fullyChargedHex = config.fullyChargedCustomHex;

        this.useAttackIndicatorColor = config.useAttackIndicatorColor;
        this.attackIndicatorColorChoice = config.attackIndicatorColor;
        this.attackIndicatorHex = config.attackIndicatorCustomHex;
        this.attackIndicatorScale = config.attackIndicatorScale;
        this.attackIndicatorYOffset = config.attackIndicatorYOffset;

        this.showCrosshairIndicator = config.showCrosshairIndicator;
        this.showCrosshairIndicatorForEntities = config.showCrosshairIndicatorForEntities;
        this.useCrosshairIndicatorColor = config.useCrosshairIndicatorColor;
        this.crosshairIndicatorColorChoice = config.crosshairIndicatorColor;
        this.crosshairIndicatorHex = config.crosshairIndicatorCustomHex;
        this.crosshairIndicatorOpacity = config.crosshairIndicatorOpacity;
        this.crosshairIndicatorScale = config.crosshairIndicatorScale;
        this.useCrosshairIndicatorHitColor = config.useCrosshairIndicatorHitColor;
        this.crosshairIndicatorHitColorChoice = config.crosshairIndicatorHitColor;
        this.crosshairIndicatorHitHex = config.crosshairIndicatorHitCustomHex;
        this.useCrosshairIndicatorDynamicColors = config.useCrosshairIndicatorDynamicColors;
        this.crosshairIndicatorLowHealthThreshold = config.crosshairIndicatorLowHealthThreshold;

        // The rules are rebuilt from scratch in this fixed order. Each fallback color and hex is
        // used only when the stored rule or its fields are null, and every fallback leaves the
        // rule disabled and not force-shown.
        this.dynamicRules.clear();
        this.dynamicRules.put("sprinting", fromConfigRule(config.indicatorSprintingColor, false, false, ColorChoice.YELLOW, "#FFFF00"));
        this.dynamicRules.put("gliding", fromConfigRule(config.indicatorGlidingColor, false, false, ColorChoice.BLUE, "#3BA3FF"));
        this.dynamicRules.put("swimming", fromConfigRule(config.indicatorSwimmingColor, false, false, ColorChoice.CYAN, "#00FFFF"));
        this.dynamicRules.put("sneaking", fromConfigRule(config.indicatorSneakingColor, false, false, ColorChoice.PURPLE, "#8B00FF"));
        this.dynamicRules.put("fire", fromConfigRule(config.indicatorOnFireColor, false, false, ColorChoice.ORANGE, "#FF7F00"));
        this.dynamicRules.put("water", fromConfigRule(config.indicatorWaterColor, false, false, ColorChoice.CYAN, "#00BFFF"));
        this.dynamicRules.put("lowhealth", fromConfigRule(config.indicatorLowHealthColor, false, false, ColorChoice.RED, "#FF0000"));
        this.dynamicRules.put("airborne", fromConfigRule(config.indicatorAirborneColor, false, false, ColorChoice.WHITE, "#FFFFFF"));
    }

    /**
     * Order matters here. The text boxes must be read before clearTextWidgetRefs drops them,
     * otherwise anything typed since the last rebuild would be lost. clearWidgets removes every
     * child, including the header and footer, so all of them are recreated below.
     */
    private void buildUi() {
        this.captureTextInputs();
        this.clearWidgets();
        this.sectionWidgets.clear();
        this.clearTextWidgetRefs();

        // Every control is laid out relative to the horizontal center of the screen.
        int centerX = this.width / 2;

        Button enabledButton = Button.builder(this.getEnabledText(), button -> {
                    // The toggle changes only the pending field and relabels its own button, with
                    // no rebuild.
                    this.enabled = !this.enabled;
                    button.setMessage(this.getEnabledText());
                })
                .bounds(centerX - 155, 8, 150, 20)
                .build();
        this.addRenderableWidget(enabledButton);

        // Cycles between the two modes. changeProfileMode rebuilds the whole screen, so this
        // button's label is refreshed by that rebuild and not by setMessage.
        Button profileModeButton = Button.builder(this.getProfileModeText(), button -> {
                    ProfileMode nextMode = this.profileMode == ProfileMode.GLOBAL ? ProfileMode.CONTEXTUAL : ProfileMode.GLOBAL;
                    this.changeProfileMode(nextMode);
                })
                .bounds(centerX + 5, 8, 150, 20)
                .build();
        this.addRenderableWidget(profileModeButton);

        // Three tabs with two gaps span 110*3 + 6*2 = 342 px and are centered. For example, a
        // width of 854 gives centerX 427, tabStartX 256 and tabs at x 256, 372 and 488.
        int tabWidth = 110;
        int tabGap = 6;
        int totalTabsWidth = tabWidth * 3 + tabGap * 2;
        int tabStartX = centerX - totalTabsWidth / 2;
        this.addRenderableWidget(this.createSectionButton(Section.CROSSHAIR, tabStartX, 34, tabWidth));
        this.addRenderableWidget(this.createSectionButton(Section.ATTACK_INDICATOR, tabStartX + tabWidth + tabGap, 34, tabWidth));
        this.addRenderableWidget(this.createSectionButton(Section.CROSSHAIR_INDICATOR, tabStartX + (tabWidth + tabGap) * 2, 34, tabWidth));

        // Footer buttons sit at height - 28, inside the bottom margin, and are not section
        // widgets, so they never scroll or hide.
        Button feedbackButton = Button.builder(Component.literal("Send Feedback"), button -> this.openFeedbackUrl())
                .bounds(centerX - 160, this.height - 28, 150, 20)
                .build();
        this.addRenderableWidget(feedbackButton);

        // Done goes through onClose, so leaving by this button also applies and saves the edits.
        Button doneButton = Button.builder(Component.literal("Done"), button -> this.onClose())
                .bounds(centerX + 10, this.height - 28, 150, 20)
                .build();
        this.addRenderableWidget(doneButton);

        // Each builder starts at CONTENT_TOP and returns the Y just after its last row. Only the
        // active section's controls are created.
        int y = CONTENT_TOP;
        y = switch (this.activeSection) {
            case CROSSHAIR -> this.buildCrosshairSection(centerX, y);
            case ATTACK_INDICATOR -> this.buildAttackIndicatorSection(centerX, y);
            case CROSSHAIR_INDICATOR -> this.buildCrosshairIndicatorSection(centerX, y);
        };

        // Re-clamping after each rebuild matters because a shorter section, or a taller window
        // after a resize, can lower the maximum scroll below the current offset.
        this.contentHeight = y + 16;
        this.clampAndApplyScroll();
    }

    /**
     * The active tab is labelled in brackets. Clicking it does nothing. Clicking another tab keeps
     * the typed hex text, resets the scroll to the top and rebuilds with the new section.
     */
    private Button createSectionButton(Section section, int x, int y, int width) {
        String label = this.activeSection == section ? "[" + section.title() + "]" : section.title();
        return Button.builder(Component.literal(label), button -> {
                    if (this.activeSection == section) {
                        return;
                    }
                    this.captureTextInputs();
                    this.activeSection = section;
                    this.scrollY = 0;
                    this.buildUi();
                })
                .bounds(x, y, width, 20)
                .build();
    }

    /**
     * Rows step 24 px within a group and 32 px between groups, which leaves an 8 px gap. The
     * return value feeds contentHeight.
     */
    private int buildCrosshairSection(int centerX, int startY) {
        int y = startY;
        int buttonWidth = 150;

        Button crosshairStyleButton = Button.builder(this.getCrosshairStyleText(), button -> {
                    this.useVanillaCrosshair = !this.useVanillaCrosshair;
                    button.setMessage(this.getCrosshairStyleText());
                })
                .bounds(centerX - 90, y, 180, 20)
                .build();
        this.addSectionWidget(crosshairStyleButton, y);
        y += 24;

        Button dynamicColorButton = Button.builder(this.getDynamicColorText(), button -> {
                    this.useDynamicCrosshairColor = !this.useDynamicCrosshairColor;
                    button.setMessage(this.getDynamicColorText());
                })
                .bounds(centerX - 90, y, 180, 20)
                .build();
        this.addSectionWidget(dynamicColorButton, y);
        y += 32;

        // Cycling the color also enables or disables the matching hex box in place. The box
        // accepts typing only while the choice is CUSTOM, and its text is kept either way.
        Button colorButton = Button.builder(this.getColorText(), button -> {
                    this.colorChoice = nextColor(this.colorChoice);
                    button.setMessage(this.getColorText());
                    this.colorHexField.setEditable(this.colorChoice == ColorChoice.CUSTOM);
                })
                .bounds(centerX - buttonWidth - 5, y, buttonWidth, 20)
                .build();
        this.addSectionWidget(colorButton, y);

        // The box is created fresh on each build from the saved string. Its text flows back only
        // through captureTextInputs, not on each keystroke.
        this.colorHexField = new EditBox(this.font, centerX + 5, y, buttonWidth, 20, Component.literal("Hex"));
        this.colorHexField.setValue(this.colorHex);
        // Seven characters fit a leading '#' plus six hex digits.
        this.colorHexField.setMaxLength(7);
        this.colorHexField.setEditable(this.colorChoice == ColorChoice.CUSTOM);
        this.addSectionWidget(this.colorHexField, y);
        y += 24;

        // Maps opacity 0 to 100 onto slider positions 0.0 to 1.0. For example, 75 starts at 0.75,
        // and a drag to 0.456 stores round(45.6) = 46. The label is read back from the field, so
        // it shows the stored, rounded value.
        AbstractSliderButton opacitySlider = new AbstractSliderButton(centerX - 100, y, 200, 20, this.getOpacityText(), this.opacity / 100.0) {
            @Override
            protected void updateMessage() {
                this.setMessage(ColeredCrosshairConfigScreenBase.this.getOpacityText());
            }

            @Override
            protected void applyValue() {
                ColeredCrosshairConfigScreenBase.this.opacity = (int) Math.round(this.value * 100.0);
            }
        };
        this.addSectionWidget(opacitySlider, y);
        y += 24;

        // Maps size 50 to 200 onto 0.0 to 1.0 via (scale - 50) / 150. For example, 100 starts at
        // 0.333, and applyValue gives round(0.333 * 150) + 50 = 100.
        AbstractSliderButton scaleSlider = new AbstractSliderButton(centerX - 100, y, 200, 20, this.getScaleText(), (this.scale - 50) / 150.0) {
            @Override
            protected void updateMessage() {
                this.setMessage(ColeredCrosshairConfigScreenBase.this.getScaleText());
            }

            @Override
            protected void applyValue() {
                ColeredCrosshairConfigScreenBase.this.scale = (int) Math.round(this.value * 150.0) + 50;
            }
        };
        this.addSectionWidget(scaleSlider, y);
        y += 24;

        // Chooses between blending and replacing the crosshair color. Only the label text shows
        // the two modes.
        Button blendModeButton = Button.builder(this.getBlendModeText(), button -> {
                    this.useColorBlending = !this.useColorBlending;
                    button.setMessage(this.getBlendModeText());
                })
                .bounds(centerX - 90, y, 180, 20)
                .build();
        this.addSectionWidget(blendModeButton, y);
        y += 32;

        // This group pairs an on/off toggle with its color choice and hex box. The later groups in
        // this file follow the same pattern.
        Button hitToggleButton = Button.builder(this.getHitEnabledText(), button -> {
                    this.useHitColor = !this.useHitColor;
                    button.setMessage(this.getHitEnabledText());
                })
                .bounds(centerX - 90, y, 180, 20)
                .build();
        this.addSectionWidget(hitToggleButton, y);
        y += 24;

        Button hitColorButton = Button.builder(this.getHitColorText(), button -> {
                    this.hitColorChoice = nextColor(this.hitColorChoice);
                    button.setMessage(this.getHitColorText());
                    this.hitHexField.setEditable(this.hitColorChoice == ColorChoice.CUSTOM);
                })
                .bounds(centerX - buttonWidth - 5, y, buttonWidth, 20)
                .build();
        this.addSectionWidget(hitColorButton, y);

        this.hitHexField = new EditBox(this.font, centerX + 5, y, buttonWidth, 20, Component.literal("Hex"));
        this.hitHexField.setValue(this.hitColorHex);
        this.hitHexField.setMaxLength(7);
        this.hitHexField.setEditable(this.hitColorChoice == ColorChoice.CUSTOM);
        this.addSectionWidget(this.hitHexField, y);
        y += 32;

        // The last group ends with a 28 px step, and the returned Y sets the scroll extent.
        Button chargedToggleButton = Button.builder(this.getFullyChargedEnabledText(), button -> {
                    this.useFullyChargedColor = !this.useFullyChargedColor;
                    button.setMessage(this.getFullyChargedEnabledText());
                })
                .bounds(centerX - 90, y, 180, 20)
                .build();
        this.addSectionWidget(chargedToggleButton, y);
        y += 24;

        Button chargedColorButton = Button.builder(this.getFullyChargedColorText(), button -> {
                    this.fullyChargedColorChoice = nextColor(this.fullyChargedColorChoice);
                    button.setMessage(this.getFullyChargedColorText());
                    this.fullyChargedHexField.setEditable(this.fullyChargedColorChoice == ColorChoice.CUSTOM);
                })
                .bounds(centerX - buttonWidth - 5, y, buttonWidth, 20)
                .build();
        this.addSectionWidget(chargedColorButton, y);

        this.fullyChargedHexField = new EditBox(this.font, centerX + 5, y, buttonWidth, 20, Component.literal("Hex"));
        this.fullyChargedHexField.setValue(this.fullyChargedHex);
        this.fullyChargedHexField.setMaxLength(7);
        this.fullyChargedHexField.setEditable(this.fullyChargedColorChoice == ColorChoice.CUSTOM);
        this.addSectionWidget(this.fullyChargedHexField, y);
        y += 28;

        return y;
    }

    /**
     * Builds the attack indicator controls: a color toggle, a color and hex pair, and two sliders.
     * It returns the Y after the last row.
     */
    private int buildAttackIndicatorSection(int centerX, int startY) {
        int y = startY;
        int buttonWidth = 150;

        Button enabledButton = Button.builder(this.getAttackIndicatorEnabledText(), button -> {
                    this.useAttackIndicatorColor = !this.useAttackIndicatorColor;
                    button.setMessage(this.getAttackIndicatorEnabledText());
                })
                .bounds(centerX - 90, y, 180, 20)
                .build();
        this.addSectionWidget(enabledButton, y);
        y += 24;

        Button colorButton = Button.builder(this.getAttackIndicatorColorText(), button -> {
                    this.attackIndicatorColorChoice = nextColor(this.attackIndicatorColorChoice);
                    button.setMessage(this.getAttackIndicatorColorText());
                    this.attackIndicatorHexField.setEditable(this.attackIndicatorColorChoice == ColorChoice.CUSTOM);
                })
                .bounds(centerX - buttonWidth - 5, y, buttonWidth, 20)
                .build();
        this.addSectionWidget(colorButton, y);

        this.attackIndicatorHexField = new EditBox(this.font, centerX + 5, y, buttonWidth, 20, Component.literal("Hex"));
        this.attackIndicatorHexField.setValue(this.attackIndicatorHex);
        this.attackIndicatorHexField.setMaxLength(7);
        this.attackIndicatorHexField.setEditable(this.attackIndicatorColorChoice == ColorChoice.CUSTOM);
        this.addSectionWidget(this.attackIndicatorHexField, y);
        y += 24;

        // Maps size 1 to 200 onto 0.0 to 1.0 via (scale - 1) / 199. For example, 100 starts at 99
        // / 199 = 0.4975, and applyValue gives round(0.4975 * 199) + 1 = 100.
        AbstractSliderButton sizeSlider = new AbstractSliderButton(centerX - 100, y, 200, 20, this.getAttackIndicatorScaleText(), (this.attackIndicatorScale - 1) / 199.0) {
            @Override
            protected void updateMessage() {
                this.setMessage(ColeredCrosshairConfigScreenBase.this.getAttackIndicatorScaleText());
            }

            @Override
            protected void applyValue() {
                ColeredCrosshairConfigScreenBase.this.attackIndicatorScale = (int) Math.round(this.value * 199.0) + 1;
            }
        };
        this.addSectionWidget(sizeSlider, y);
        y += 24;

        // Maps offsets -100 to 100 onto 0.0 to 1.0. An offset of 0 sits at the middle, 0.5, and
        // applyValue gives round(0.5 * 200) - 100 = 0.
        AbstractSliderButton yOffsetSlider = new AbstractSliderButton(centerX - 100, y, 200, 20, this.getAttackIndicatorYOffsetText(), (this.attackIndicatorYOffset + 100) / 200.0) {
            @Override
            protected void updateMessage() {
                this.setMessage(ColeredCrosshairConfigScreenBase.this.getAttackIndicatorYOffsetText());
            }

            @Override
            protected void applyValue() {
                ColeredCrosshairConfigScreenBase.this.attackIndicatorYOffset = (int) Math.round(this.value * 200.0) - 100;
            }
        };
        this.addSectionWidget(yOffsetSlider, y);
        y += 28;

        return y;
    }

    /**
     * Builds the crosshair indicator controls: visibility toggles, color and hit color groups, two
     * sliders with a "same as crosshair" end stop, the low health threshold, and three rows for
     * each dynamic rule. It returns the Y after the last row.
     */
    private int buildCrosshairIndicatorSection(int centerX, int startY) {
        int y = startY;
        int buttonWidth = 150;

        Button visibilityButton = Button.builder(this.getCrosshairIndicatorVisibilityText(), button -> {
                    this.showCrosshairIndicator = !this.showCrosshairIndicator;
                    button.setMessage(this.getCrosshairIndicatorVisibilityText());
                })
                .bounds(centerX - 90, y, 180, 20)
                .build();
        this.addSectionWidget(visibilityButton, y);
        y += 24;

        // This wider 240 px button fits the longer "Other Entities" label.
        Button entitiesButton = Button.builder(this.getCrosshairIndicatorEntitiesText(), button -> {
                    this.showCrosshairIndicatorForEntities = !this.showCrosshairIndicatorForEntities;
                    button.setMessage(this.getCrosshairIndicatorEntitiesText());
                })
                .bounds(centerX - 120, y, 240, 20)
                .build();
        this.addSectionWidget(entitiesButton, y);
        y += 24;

        Button enabledButton = Button.builder(this.getCrosshairIndicatorEnabledText(), button -> {
                    this.useCrosshairIndicatorColor = !this.useCrosshairIndicatorColor;
                    button.setMessage(this.getCrosshairIndicatorEnabledText());
                })
                .bounds(centerX - 90, y, 180, 20)
                .build();
        this.addSectionWidget(enabledButton, y);
        y += 24;

        Button colorButton = Button.builder(this.getCrosshairIndicatorColorText(), button -> {
                    this.crosshairIndicatorColorChoice = nextColor(this.crosshairIndicatorColorChoice);
                    button.setMessage(this.getCrosshairIndicatorColorText());
                    this.crosshairIndicatorHexField.setEditable(this.crosshairIndicatorColorChoice == ColorChoice.CUSTOM);
                })
                .bounds(centerX - buttonWidth - 5, y, buttonWidth, 20)
                .build();
        this.addSectionWidget(colorButton, y);

        this.crosshairIndicatorHexField = new EditBox(this.font, centerX + 5, y, buttonWidth, 20, Component.literal("Hex"));
        this.crosshairIndicatorHexField.setValue(this.crosshairIndicatorHex);
        this.crosshairIndicatorHexField.setMaxLength(7);
        this.crosshairIndicatorHexField.setEditable(this.crosshairIndicatorColorChoice == ColorChoice.CUSTOM);
        this.addSectionWidget(this.crosshairIndicatorHexField, y);
        y += 24;

        // -1 means "Same as Crosshair" and places the slider at its right end. Any position from
        // 0.99 up stores -1, so the largest explicit opacity is 99; for example, 0.985 rounds to
        // 99.
        AbstractSliderButton opacitySlider = new AbstractSliderButton(centerX - 100, y, 200, 20, this.getCrosshairIndicatorOpacityText(),
                this.crosshairIndicatorOpacity == -1 ? 1.0 : this.crosshairIndicatorOpacity / 100.0) {
            @Override
            protected void updateMessage() {
                this.setMessage(ColeredCrosshairConfigScreenBase.this.getCrosshairIndicatorOpacityText());
            }

            @Override
            protected void applyValue() {
                if (this.value >= 0.99) {
                    ColeredCrosshairConfigScreenBase.this.crosshairIndicatorOpacity = -1;
                } else {
                    ColeredCrosshairConfigScreenBase.this.crosshairIndicatorOpacity = (int) Math.round(this.value * 100.0);
                }
            }
        };
        this.addSectionWidget(opacitySlider, y);
        y += 24;

        // The same -1 sentinel applies to size. Positions from 0.99 up store -1, so the largest
        // explicit size is round(0.985 * 150) + 50 = 198 rather than 200.
        AbstractSliderButton scaleSlider = new AbstractSliderButton(centerX - 100, y, 200, 20, this.getCrosshairIndicatorScaleText(),
                this.crosshairIndicatorScale == -1 ? 1.0 : (this.crosshairIndicatorScale - 50) / 150.0) {
            @Override
            protected void updateMessage() {
                this.setMessage(ColeredCrosshairConfigScreenBase.this.getCrosshairIndicatorScaleText());
            }

            @Override
            protected void applyValue() {
                if (this.value >= 0.99) {
                    ColeredCrosshairConfigScreenBase.this.crosshairIndicatorScale = -1;
                } else {
                    ColeredCrosshairConfigScreenBase.this.crosshairIndicatorScale = (int) Math.round(this.value * 150.0) + 50;
                }
            }
        };
        this.addSectionWidget(scaleSlider, y);
        y += 28;

        Button hitToggleButton = Button.builder(this.getCrosshairIndicatorHitEnabledText(), button -> {
                    this.useCrosshairIndicatorHitColor = !this.useCrosshairIndicatorHitColor;
                    button.setMessage(this.getCrosshairIndicatorHitEnabledText());
                })
                .bounds(centerX - 90, y, 180, 20)
                .build();
        this.addSectionWidget(hitToggleButton, y);
        y += 24;

        Button hitColorButton = Button.builder(this.getCrosshairIndicatorHitColorText(), button -> {
                    this.crosshairIndicatorHitColorChoice = nextColor(this.crosshairIndicatorHitColorChoice);
                    button.setMessage(this.getCrosshairIndicatorHitColorText());
                    this.crosshairIndicatorHitHexField.setEditable(this.crosshairIndicatorHitColorChoice == ColorChoice.CUSTOM);
                })
                .bounds(centerX - buttonWidth - 5, y, buttonWidth, 20)
                .build();
        this.addSectionWidget(hitColorButton, y);

        this.crosshairIndicatorHitHexField = new EditBox(this.font, centerX + 5, y, buttonWidth, 20, Component.literal("Hex"));
        this.crosshairIndicatorHitHexField.setValue(this.crosshairIndicatorHitHex);
        this.crosshairIndicatorHitHexField.setMaxLength(7);
        this.crosshairIndicatorHitHexField.setEditable(this.crosshairIndicatorHitColorChoice == ColorChoice.CUSTOM);
        this.addSectionWidget(this.crosshairIndicatorHitHexField, y);
        y += 32;

        Button dynamicToggleButton = Button.builder(this.getCrosshairIndicatorDynamicToggleText(), button -> {
                    this.useCrosshairIndicatorDynamicColors = !this.useCrosshairIndicatorDynamicColors;
                    button.setMessage(this.getCrosshairIndicatorDynamicToggleText());
                })
                .bounds(centerX - 120, y, 240, 20)
                .build();
        this.addSectionWidget(dynamicToggleButton, y);
        y += 24;

        // Maps a threshold of 1 to 100 percent via (t - 1) / 99. For example, 50 starts at 0.4949,
        // and applyValue gives round(49) + 1 = 50.
        AbstractSliderButton thresholdSlider = new AbstractSliderButton(centerX - 120, y, 240, 20, this.getLowHealthThresholdText(),
                (this.crosshairIndicatorLowHealthThreshold - 1) / 99.0) {
            @Override
            protected void updateMessage() {
                this.setMessage(ColeredCrosshairConfigScreenBase.this.getLowHealthThresholdText());
            }

            @Override
            protected void applyValue() {
                ColeredCrosshairConfigScreenBase.this.crosshairIndicatorLowHealthThreshold = (int) Math.round(this.value * 99.0) + 1;
            }
        };
        this.addSectionWidget(thresholdSlider, y);
        y += 30;

        // Each rule adds three rows: an enable toggle, a force-show toggle, and a color and hex
        // pair. That is 24 + 24 + 28 = 76 px per rule, so the eight rules loaded in loadState add
        // 608 px. The lambdas capture the rule object itself, so clicks change the map entry
        // directly.
        for (Map.Entry<String, DynamicRuleState> entry : this.dynamicRules.entrySet()) {
            String key = entry.getKey();
            DynamicRuleState rule = entry.getValue();

            Button toggleButton = Button.builder(this.getDynamicRuleToggleText(key, rule), button -> {
                        rule.enabled = !rule.enabled;
                        button.setMessage(this.getDynamicRuleToggleText(key, rule));
                    })
                    .bounds(centerX - 120, y, 240, 20)
                    .build();
            this.addSectionWidget(toggleButton, y);
            y += 24;

            Button forceButton = Button.builder(this.getDynamicRuleForceText(key, rule), button -> {
                        rule.forceShow = !rule.forceShow;
                        button.setMessage(this.getDynamicRuleForceText(key, rule));
                    })
                    .bounds(centerX - 120, y, 240, 20)
                    .build();
            this.addSectionWidget(forceButton, y);
            y += 24;

            Button ruleColorButton = Button.builder(this.getDynamicRuleColorText(key, rule), button -> {
                        rule.color = nextColor(rule.color);
                        button.setMessage(this.getDynamicRuleColorText(key, rule));
                        // The reference can be null while no box is attached to this rule, so the
                        // check avoids calling into a missing box.
                        if (rule.hexField != null) {
                            rule.hexField.setEditable(rule.color == ColorChoice.CUSTOM);
                        }
                    })
                    .bounds(centerX - buttonWidth - 5, y, buttonWidth, 20)
                    .build();
            this.addSectionWidget(ruleColorButton, y);

            EditBox ruleHexField = new EditBox(this.font, centerX + 5, y, buttonWidth, 20, Component.literal("Hex"));
            ruleHexField.setValue(rule.hex);
            ruleHexField.setMaxLength(7);
            ruleHexField.setEditable(rule.color == ColorChoice.CUSTOM);
            // The box is attached to the rule so captureTextInputs can copy its text back and
            // clearTextWidgetRefs can detach it on the next rebuild.
            rule.hexField = ruleHexField;
            this.addSectionWidget(ruleHexField, y);

            y += 28;
        }

        return y;
    }

    /**
     * Registers the widget for drawing and input, and records its unscrolled Y so
     * updateSectionWidgetPositions can move it. Widgets added any other way do not scroll.
     */
    private <T extends AbstractWidget> void addSectionWidget(T widget, int baseY) {
        this.addRenderableWidget(widget);
        this.sectionWidgets.add(new PositionedWidget(widget, baseY));
    }

    /**
     * Run right after clearWidgets. Detaching the removed boxes stops captureTextInputs from later
     * copying text out of boxes that belong to a previous build.
     */
    private void clearTextWidgetRefs() {
        this.colorHexField = null;
        this.hitHexField = null;
        this.fullyChargedHexField = null;
        this.attackIndicatorHexField = null;
        this.crosshairIndicatorHexField = null;
        this.crosshairIndicatorHitHexField = null;
        for (DynamicRuleState rule : this.dynamicRules.values()) {
            rule.hexField = null;
        }
    }

    /**
     * Copies the current text of each attached hex box into its string field, skipping detached
     * ones so those strings keep their last value. It is called before every rebuild, before apply
     * writes to the config, and before a profile switch.
     */
    private void captureTextInputs() {
        if (this.colorHexField != null) {
            this.colorHex = this.colorHexField.getValue();
        }
        if (this.hitHexField != null) {
            this.hitColorHex = this.hitHexField.getValue();
        }
        if (this.fullyChargedHexField != null) {
            this.fullyChargedHex = this.fullyChargedHexField.getValue();
        }
        if (this.attackIndicatorHexField != null) {
            this.attackIndicatorHex = this.attackIndicatorHexField.getValue();
        }
        if (this.crosshairIndicatorHexField != null) {
            this.crosshairIndicatorHex = this.crosshairIndicatorHexField.getValue();
        }
        if (this.crosshairIndicatorHitHexField != null) {
            this.crosshairIndicatorHitHex = this.crosshairIndicatorHitHexField.getValue();
        }
        for (DynamicRuleState rule : this.dynamicRules.values()) {
            if (rule.hexField != null) {
                rule.hex = rule.hexField.getValue();
            }
        }
    }

    /**
     * Clamps the offset to the current scroll range, then moves and hides the controls to match.
     */
    private void clampAndApplyScroll() {
        int maxScroll = this.getMaxScroll();
        this.scrollY = Mth.clamp(this.scrollY, 0, maxScroll);
        this.updateSectionWidgetPositions();
    }

    /**
     * Each control is placed at baseY minus the offset. It stays shown while any part of it
     * overlaps the band, so a partly visible row is still drawn. For example, with height 480 the
     * band ends at 442, and baseY 500 with offset 40 gives 460, which is hidden.
     */
    private void updateSectionWidgetPositions() {
        // The fractional scroll is truncated to whole pixels for widget positions.
        int offset = (int) this.scrollY;
        int contentBottom = this.height - CONTENT_BOTTOM_MARGIN;
        for (PositionedWidget entry : this.sectionWidgets) {
            AbstractWidget widget = entry.widget();
            int newY = entry.baseY() - offset;
            widget.setY(newY);
            boolean inView = newY + widget.getHeight() > CONTENT_TOP && newY < contentBottom;
            widget.visible = inView;
            // Hidden controls are also deactivated so they cannot be clicked. Focus is dropped
            // from a hidden control so typing cannot reach a box that is not on screen.
            widget.active = inView;
            if (!inView && this.getFocused() == widget) {
                this.setFocused(null);
            }
        }
    }

    /**
     * How far the content overshoots the bottom of the band, never below 0. For example, a height
     * of 480 puts the band end at 442, so a contentHeight of 700 gives a maximum scroll of 258.
     */
    protected int getMaxScroll() {
        int contentBottom = this.height - CONTENT_BOTTOM_MARGIN;
        return Math.max(0, this.contentHeight - contentBottom);
    }

    protected double scrollOffset() {
        return this.scrollY;
    }

    protected int contentHeight() {
        return this.contentHeight;
    }

    protected String activeSectionTitle() {
        return this.activeSection.title();
    }

    /**
     * Asks the client for its active profile label, not this screen's pending mode, so it can
     * differ until the edits are applied.
     */
    protected String activeProfileLabel() {
        return ColeredCrosshairClient.getActiveProfileLabel();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (mouseY < CONTENT_TOP || mouseY > this.height - CONTENT_BOTTOM_MARGIN) {
            return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
        }

        int maxScroll = this.getMaxScroll();
        if (maxScroll <= 0) {
            return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
        }

        this.scrollY = Mth.clamp(this.scrollY - verticalAmount * 20.0, 0, maxScroll);
        this.updateSectionWidgetPositions();
        return true;
    }

    /**
     * Returns null when there is nothing to scroll. Otherwise it returns {trackTop, trackBottom,
     * thumbTop, thumbBottom}. The thumb is sized by trackHeight / contentSpan, with a floor of 20
     * px. With height 480, the track runs 82 to 442 (360 px); a contentHeight of 700 gives a span
     * of 618 and a thumb of 209 px. With maxScroll 258 and scrollY 129, thumbY = 82 + (int)(0.5 *
     * 151) = 157.
     */
    protected int[] scrollbarBounds() {
        int maxScroll = this.getMaxScroll();
        if (maxScroll <= 0) {
            return null;
        }

        int trackTop = CONTENT_TOP;
        int trackBottom = this.height - CONTENT_BOTTOM_MARGIN;
        int trackHeight = trackBottom - trackTop;
        int contentSpan = Math.max(1, this.contentHeight - CONTENT_TOP);
        int thumbHeight = Math.max(20, (int) ((float) trackHeight / contentSpan * trackHeight));
        int thumbY = trackTop + (int) ((this.scrollY / maxScroll) * (trackHeight - thumbHeight));
        return new int[]{trackTop, trackBottom, thumbY, thumbY + thumbHeight};
    }

    @Override
    public void onClose() {
        // Edits are applied before the parent screen is shown again. Done calls this method.
        this.apply();
        Minecraft.getInstance().setScreen(this.parent);
    }

    /**
     * Writes the pending edits and saves them. When the client has no config, nothing is written
     * or saved, but onClose still leaves the screen. The profile is switched for the current mode
     * before the writes, so they go into the config as it stands after that switch.
     */
    private void apply() {
        ColeredCrosshairConfig config = ColeredCrosshairClient.getConfig();
        if (config == null) {
            return;
        }

        this.captureTextInputs();
        config.profileMode = this.profileMode;
        config.switchProfile(this.resolveContextForMode(this.profileMode));
        this.writeStateToConfig(config);

        ColeredCrosshairClient.saveConfig();
    }

    /**
     * Pending edits are first written under the old mode and its context, so they are not lost.
     * The config is then switched to the new mode and context, and the fields are reloaded from
     * it, so the screen shows that profile's values. With no config, only the mode changes and the
     * pending edits stay. A null or unchanged mode does nothing.
     */
    private void changeProfileMode(ProfileMode nextMode) {
        if (nextMode == null || nextMode == this.profileMode) {
            return;
        }

        ColeredCrosshairConfig config = ColeredCrosshairClient.getConfig();
        if (config == null) {
            this.profileMode = nextMode;
            this.buildUi();
            return;
        }

        this.captureTextInputs();
        config.profileMode = this.profileMode;
        // The profile for the old mode is selected first, so the writes below go to the profile
        // the edits were made under.
        config.switchProfile(this.resolveContextForMode(this.profileMode));
        this.writeStateToConfig(config);

        config.profileMode = nextMode;
        config.switchProfile(this.resolveContextForMode(nextMode));
        this.profileMode = nextMode;
        // loadState also rebuilds dynamicRules. The loaded flag is not reset, so later init calls
        // do not reload again.
        this.loadState();
        this.buildUi();
    }

    /**
     * CONTEXTUAL asks the client for its configured context. Any other mode, including GLOBAL,
     * uses the default context.
     */
    private ColeredCrosshairProfileContext resolveContextForMode(ProfileMode mode) {
        if (mode == ProfileMode.CONTEXTUAL) {
            return ColeredCrosshairClient.getConfiguredProfileContext();
        }
        return ColeredCrosshairProfileContext.defaultContext();
    }

    /**
     * Copies every pending field into the config. Each hex string goes through normalizeHex with
     * the config's current value as the fallback argument. Dynamic rules are looked up by key; a
     * missing key makes toConfigRule write that rule's fallback values instead.
     */
    private void writeStateToConfig(ColeredCrosshairConfig config) {
        config.enabled = this.enabled;
        config.color = this.colorChoice;
        config.customHex = ColeredCrosshairConfig.normalizeHex(this.colorHex, config.customHex);
        config.opacity = this.opacity;
        config.scale = this.scale;
        config.useVanillaCrosshair = this.useVanillaCrosshair;
        config.useDynamicCrosshairColor = this.useDynamicCrosshairColor;
        config.useColorBlending = this.useColorBlending;

        config.useHitColor = this.useHitColor;
        config.hitColor = this.hitColorChoice;
        config.hitCustomHex = ColeredCrosshairConfig.normalizeHex(this.hitColorHex, config.hitCustomHex);

        config.useFullyChargedColor = this.useFullyChargedColor;
        config.fullyChargedColor = this.fullyChargedColorChoice;
        config.fullyChargedCustomHex = ColeredCrosshairConfig.normalizeHex(this.fullyChargedHex, config.fullyChargedCustomHex);

        config.useAttackIndicatorColor = this.useAttackIndicatorColor;
        config.attackIndicatorColor = this.attackIndicatorColorChoice;
        config.attackIndicatorCustomHex = ColeredCrosshairConfig.normalizeHex(this.attackIndicatorHex, config.attackIndicatorCustomHex);
        config.attackIndicatorScale = this.attackIndicatorScale;
        config.attackIndicatorYOffset = this.attackIndicatorYOffset;

        config.showCrosshairIndicator = this.showCrosshairIndicator;
        config.showCrosshairIndicatorForEntities = this.showCrosshairIndicatorForEntities;
        config.useCrosshairIndicatorColor = this.useCrosshairIndicatorColor;
        config.crosshairIndicatorColor = this.crosshairIndicatorColorChoice;
        config.crosshairIndicatorCustomHex = ColeredCrosshairConfig.normalizeHex(this.crosshairIndicatorHex, config.crosshairIndicatorCustomHex);
        config.crosshairIndicatorOpacity = this.crosshairIndicatorOpacity;
        config.crosshairIndicatorScale = this.crosshairIndicatorScale;
        config.useCrosshairIndicatorHitColor = this.useCrosshairIndicatorHitColor;
        config.crosshairIndicatorHitColor = this.crosshairIndicatorHitColorChoice;
        config.crosshairIndicatorHitCustomHex = ColeredCrosshairConfig.normalizeHex(this.crosshairIndicatorHitHex, config.crosshairIndicatorHitCustomHex);
        config.useCrosshairIndicatorDynamicColors = this.useCrosshairIndicatorDynamicColors;
        config.crosshairIndicatorLowHealthThreshold = this.crosshairIndicatorLowHealthThreshold;

        config.indicatorSprintingColor = toConfigRule(this.dynamicRules.get("sprinting"), config.indicatorSprintingColor, false, false, ColorChoice.YELLOW, "#FFFF00");
        config.indicatorGlidingColor = toConfigRule(this.dynamicRules.get("gliding"), config.indicatorGlidingColor, false, false, ColorChoice.BLUE, "#3BA3FF");
        config.indicatorSwimmingColor = toConfigRule(this.dynamicRules.get("swimming"), config.indicatorSwimmingColor, false, false, ColorChoice.CYAN, "#00FFFF");
        config.indicatorSneakingColor = toConfigRule(this.dynamicRules.get("sneaking"), config.indicatorSneakingColor, false, false, ColorChoice.PURPLE, "#8B00FF");
        config.indicatorOnFireColor = toConfigRule(this.dynamicRules.get("fire"), config.indicatorOnFireColor, false, false, ColorChoice.ORANGE, "#FF7F00");
        config.indicatorWaterColor = toConfigRule(this.dynamicRules.get("water"), config.indicatorWaterColor, false, false, ColorChoice.CYAN, "#00BFFF");
        config.indicatorLowHealthColor = toConfigRule(this.dynamicRules.get("lowhealth"), config.indicatorLowHealthColor, false, false, ColorChoice.RED, "#FF0000");
        config.indicatorAirborneColor = toConfigRule(this.dynamicRules.get("airborne"), config.indicatorAirborneColor, false, false, ColorChoice.WHITE, "#FFFFFF");
    }

    /**
     * Turns a stored rule into editable state. A null rule yields the fallback values, and a null
     * color yields the fallback color. The hex is normalized against the fallback hex rather than
     * the stored one.
     */
    private static DynamicRuleState fromConfigRule(
            ColeredCrosshairConfig.DynamicColorRule rule,
            boolean fallbackEnabled,
            boolean fallbackForceShow,
            ColorChoice fallbackColor,
            String fallbackHex
    ) {
        if (rule == null) {
            return new DynamicRuleState(fallbackEnabled, fallbackForceShow, fallbackColor, fallbackHex);
        }

        ColorChoice color = rule.color == null ? fallbackColor : rule.color;
        String hex = ColeredCrosshairConfig.normalizeHex(rule.customHex, fallbackHex);
        return new DynamicRuleState(rule.enabled, rule.forceShowIndicator, color, hex);
    }

    /**
     * Reuses the existing rule object and changes it in place, creating one only when none is
     * stored. A null state resets the rule to the fallbacks. Otherwise the state is copied, with a
     * null color replaced and the hex normalized against the fallback hex.
     */
    private static ColeredCrosshairConfig.DynamicColorRule toConfigRule(
            DynamicRuleState state,
            ColeredCrosshairConfig.DynamicColorRule existing,
            boolean fallbackEnabled,
            boolean fallbackForceShow,
            ColorChoice fallbackColor,
            String fallbackHex
    ) {
        ColeredCrosshairConfig.DynamicColorRule rule = existing == null
                ? new ColeredCrosshairConfig.DynamicColorRule()
                : existing;

        if (state == null) {
            rule.enabled = fallbackEnabled;
            rule.forceShowIndicator = fallbackForceShow;
            rule.color = fallbackColor;
            rule.customHex = fallbackHex;
            return rule;
        }

        rule.enabled = state.enabled;
        rule.forceShowIndicator = state.forceShow;
        rule.color = state.color == null ? fallbackColor : state.color;
        rule.customHex = ColeredCrosshairConfig.normalizeHex(state.hex, fallbackHex);
        return rule;
    }

    /**
     * Opens a fixed feedback address through the platform helper. Any exception is swallowed, so
     * the settings screen stays usable when no browser can be opened.
     */
    private void openFeedbackUrl() {
        try {
            Util.getPlatform().openUri(
                    URI.create("https://feedback.example/form")
            );
        } catch (Exception ignored) {
            // Open failure should never break settings interaction.
        }
    }

    /**
     * Steps to the next constant in declaration order and wraps from the last back to the first.
     * For example, with eight constants, ordinal 7 wraps to 0. The current value must not be null,
     * because its ordinal is read.
     */
    private static ColorChoice nextColor(ColorChoice current) {
        ColorChoice[] values = ColorChoice.values();
        int next = current.ordinal() + 1;
        if (next >= values.length) {
            next = 0;
        }
        return values[next];
    }

    /**
     * Keeps the first letter of the constant name and lower-cases the rest, so YELLOW becomes
     * "Yellow".
     */
    private static String formatColorName(ColorChoice choice) {
        String name = choice.name();
        return name.charAt(0) + name.substring(1).toLowerCase();
    }

    /**
     * Maps rule keys to display text. An unknown key is shown as it is.
     */
    private static String dynamicRuleLabel(String key) {
        return switch (key) {
            case "sprinting" -> "Sprinting";
            case "gliding" -> "Gliding (Elytra)";
            case "swimming" -> "Swimming";
            case "sneaking" -> "Sneaking";
            case "fire" -> "On Fire";
            case "water" -> "In Water/Rain";
            case "lowhealth" -> "Low Health";
            case "airborne" -> "Airborne";
            default -> key;
        };
    }

    /**
     * The label getters below build their text from the pending fields at the moment they are
     * called. Buttons call them again after each toggle to refresh their own label.
     */
    private Component getEnabledText() {
        return Component.literal("Mod Enabled: " + (this.enabled ? "ON" : "OFF"));
    }

    private Component getProfileModeText() {
        String label = switch (this.profileMode) {
            case GLOBAL -> "Global";
            case CONTEXTUAL -> "Contextual";
        };
        return Component.literal("Profiles: " + label);
    }

    private Component getColorText() {
        return Component.literal("Color: " + formatColorName(this.colorChoice));
    }

    private Component getOpacityText() {
        return Component.literal("Opacity: " + this.opacity + "%");
    }

    private Component getScaleText() {
        return Component.literal("Size: " + this.scale + "%");
    }

    private Component getCrosshairStyleText() {
        return Component.literal("Crosshair: " + (this.useVanillaCrosshair ? "Vanilla" : "Colored"));
    }

    private Component getDynamicColorText() {
        return Component.literal("Dynamic Contrast: " + (this.useDynamicCrosshairColor ? "ON" : "OFF"));
    }

    private Component getBlendModeText() {
        return Component.literal("Color Mode: " + (this.useColorBlending ? "Blend" : "Replace"));
    }

    private Component getHitEnabledText() {
        return Component.literal("Hit Color: " + (this.useHitColor ? "ON" : "OFF"));
    }

    private Component getHitColorText() {
        return Component.literal("Hit Color: " + formatColorName(this.hitColorChoice));
    }

    private Component getFullyChargedEnabledText() {
        return Component.literal("Fully Charged: " + (this.useFullyChargedColor ? "ON" : "OFF"));
    }

    private Component getFullyChargedColorText() {
        return Component.literal("Charged Color: " + formatColorName(this.fullyChargedColorChoice));
    }

    private Component getAttackIndicatorEnabledText() {
        return Component.literal("Attack Indicator: " + (this.useAttackIndicatorColor ? "ON" : "OFF"));
    }

    private Component getAttackIndicatorColorText() {
        return Component.literal("Color: " + formatColorName(this.attackIndicatorColorChoice));
    }

    private Component getAttackIndicatorScaleText() {
        return Component.literal("Size: " + this.attackIndicatorScale + "%");
    }

    private Component getAttackIndicatorYOffsetText() {
        return Component.literal("Y Offset: " + this.attackIndicatorYOffset);
    }

    private Component getCrosshairIndicatorEnabledText() {
        return Component.literal("Indicator Color: " + (this.useCrosshairIndicatorColor ? "ON" : "OFF"));
    }

    private Component getCrosshairIndicatorVisibilityText() {
        return Component.literal("Indicator Visible: " + (this.showCrosshairIndicator ? "ON" : "OFF"));
    }

    private Component getCrosshairIndicatorEntitiesText() {
        return Component.literal("Other Entities: " + (this.showCrosshairIndicatorForEntities ? "ON" : "OFF"));
    }

    private Component getCrosshairIndicatorColorText() {
        return Component.literal("Color: " + formatColorName(this.crosshairIndicatorColorChoice));
    }

    private Component getCrosshairIndicatorOpacityText() {
        // -1 is the sentinel stored by the indicator opacity slider's right end.
        return Component.literal("Opacity: " + (this.crosshairIndicatorOpacity == -1 ? "Same as Crosshair" : this.crosshairIndicatorOpacity + "%"));
    }

    private Component getCrosshairIndicatorScaleText() {
        // -1 is the sentinel stored by the indicator size slider's right end.
        return Component.literal("Size: " + (this.crosshairIndicatorScale == -1 ? "Same as Crosshair" : this.crosshairIndicatorScale + "%"));
    }

    private Component getCrosshairIndicatorHitEnabledText() {
        return Component.literal("Hit Color: " + (this.useCrosshairIndicatorHitColor ? "ON" : "OFF"));
    }

    private Component getCrosshairIndicatorHitColorText() {
        return Component.literal("Hit Color: " + formatColorName(this.crosshairIndicatorHitColorChoice));
    }

    private Component getCrosshairIndicatorDynamicToggleText() {
        return Component.literal("Dynamic Colors: " + (this.useCrosshairIndicatorDynamicColors ? "ON" : "OFF"));
    }

    private Component getLowHealthThresholdText() {
        return Component.literal("Low Health Threshold: " + this.crosshairIndicatorLowHealthThreshold + "%");
    }

    /**
     * The three rule label getters share the display name from dynamicRuleLabel, so a rule's rows
     * read as one group.
     */
    private Component getDynamicRuleToggleText(String key, DynamicRuleState rule) {
        return Component.literal(dynamicRuleLabel(key) + ": " + (rule.enabled ? "ON" : "OFF"));
    }

    private Component getDynamicRuleColorText(String key, DynamicRuleState rule) {
        return Component.literal(dynamicRuleLabel(key) + " Color: " + formatColorName(rule.color));
    }

    private Component getDynamicRuleForceText(String key, DynamicRuleState rule) {
        return Component.literal(dynamicRuleLabel(key) + " Force Show: " + (rule.forceShow ? "ON" : "OFF"));
    }

    /**
     * baseY is the unscrolled position set at build time. The current on-screen Y is always
     * derived from it and never stored back.
     */
    private record PositionedWidget(AbstractWidget widget, int baseY) {}

    /**
     * Mutable per-rule edit state, shared by the button lambdas, captureTextInputs and
     * writeStateToConfig. hexField links to the current build's box and is null whenever no box is
     * attached.
     */
    private static final class DynamicRuleState {
        boolean enabled;
        boolean forceShow;
        ColorChoice color;
        String hex;
        EditBox hexField;

        DynamicRuleState(boolean enabled, boolean forceShow, ColorChoice color, String hex) {
            this.enabled = enabled;
            this.forceShow = forceShow;
            this.color = color;
            this.hex = hex;
        }
    }
}
