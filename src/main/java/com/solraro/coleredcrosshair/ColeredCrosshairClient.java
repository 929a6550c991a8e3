/*
 * Sets up the client side of a crosshair-colouring mod. At start-up it loads one shared config,
 * registers two unbound key mappings, registers the /cc command tree and hooks the end of every
 * client tick. Each tick first works out which world or server profile the current mode calls for
 * and switches the config when that differs, then turns queued key presses into toggles. Command
 * handlers and key toggles write fields on the static config, save it straight away and report
 * back through chat messages, which are dropped when no player exists. Key mappings are built by
 * reflection, so either a String category or a category object built from an Identifier can be
 * used. Public static getters let other code read the config, colour, enabled flag and profile
 * labels, and they fall back to defaults while the config is still null.
 */
package com.solraro.coleredcrosshair;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.Locale;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

/**
 * All state lives in static fields, so the instance holds nothing and the static helpers work
 * without it; onInitializeClient is the only instance method that does real work.
 */
public class ColeredCrosshairClient implements ClientModInitializer {
    /**
     * Namespace for the key-binding category Identifier built in createKeyBindingCategory, which
     * gives the id coleredcrosshair:general.
     */
    public static final String MOD_ID = "coleredcrosshair";
    /**
     * Used as the category only by the String-category KeyMapping constructor; the object-category
     * path builds its own Identifier and ignores this text.
     */
    private static final String KEYBIND_CATEGORY = "key.category.coleredcrosshair.general";
    /**
     * State names offered as tab suggestions under /cc indicator dynamic. Each one must match a
     * case in getIndicatorDynamicRule and dynamicStateDisplay, or a suggested name would be
     * rejected as unknown.
     */
    private static final String[] DYNAMIC_INDICATOR_STATES = {
        "sprinting", "gliding", "swimming", "sneaking", "fire", "water", "lowhealth", "airborne"
    };

    /**
     * Assigned once in registerKeyBindings before the tick callback is registered, so the callback
     * never reads them while they are null.
     */
    private static KeyMapping toggleModKeyBinding;
    private static KeyMapping toggleCrosshairIndicatorKeyBinding;
    /**
     * Single shared config, null until onInitializeClient loads it. The public getters and the
     * toggle helpers check for null, while most command handlers write to it directly and rely on
     * it having been loaded first.
     */
    private static ColeredCrosshairConfig config;
    /**
     * Cached category object, typed as Object because its class is only known at run time. The
     * second key binding reuses it when its class matches what the constructor wants.
     */
    private static Object keyBindingCategory;

    @Override
    public void onInitializeClient() {
        // Loaded before anything else because the key toggles and the command handlers registered
        // next read and write this field.
        config = ColeredCrosshairConfig.load();
        // Key bindings are registered before commands; the tick callback registered inside depends
        // on both binding fields being set.
        registerKeyBindings();
        registerCommands();
    }

    private void registerKeyBindings() {
        // InputConstants.UNKNOWN as the key code leaves the binding unbound until the player
        // assigns a key in the controls screen.
        toggleModKeyBinding = ColeredCrosshairPlatform.registerKeyMapping(createKeyBinding(
            "key.coleredcrosshair.toggle_mod",
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            KEYBIND_CATEGORY
        ));
        // Same construction as the toggle-mod binding, so both share one cached category object
        // when the object-category constructor is used.
        toggleCrosshairIndicatorKeyBinding = ColeredCrosshairPlatform.registerKeyMapping(createKeyBinding(
            "key.coleredcrosshair.toggle_crosshair_indicator",
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            KEYBIND_CATEGORY
        ));

        // Runs at the end of every client tick. Profile sync comes first so that toggles handled
        // in this tick act on the config after any profile switch for the current world or server.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            syncProfileContext(client);
            // consumeClick returns true once per queued press, so the loop handles every press
            // made since the last tick; two presses within one tick flip the flag twice and leave
            // it as it was.
            while (toggleModKeyBinding.consumeClick()) {
                toggleModEnabled();
            }
            while (toggleCrosshairIndicatorKeyBinding.consumeClick()) {
                toggleCrosshairIndicatorVisibility();
            }
        });
    }

    /**
     * Picks a KeyMapping constructor at run time from the public constructors shaped (String,
     * InputConstants.Type, int, X). When X is String it is the form that takes the category key
     * text; any other X is the form that takes a category object. The object form is used whenever
     * it exists, even if the String form exists too. Throws RuntimeException when neither shape is
     * present or construction fails.
     */
    private KeyMapping createKeyBinding(String translationKey, InputConstants.Type type, int keyCode, String categoryKey) {
        Constructor<?> modernConstructor = null;
        Constructor<?> legacyConstructor = null;

        for (Constructor<?> constructor : KeyMapping.class.getConstructors()) {
            Class<?>[] parameterTypes = constructor.getParameterTypes();
            // Example: (String, Type, int, String) passes this check and lands in
            // legacyConstructor. A three-argument constructor, or one whose third parameter is not
            // the primitive int, is skipped.
            if (parameterTypes.length != 4 || parameterTypes[0] != String.class || parameterTypes[1] != InputConstants.Type.class || parameterTypes[2] != int.class) {
                continue;
            }

            if (parameterTypes[3] == String.class) {
                legacyConstructor = constructor;
            } else {
                modernConstructor = constructor;
            }
        }

        try {
            if (modernConstructor != null) {
                // The declared class of the fourth parameter tells createKeyBindingCategory which
                // type of object to build.
                Object category = createKeyBindingCategory(modernConstructor.getParameterTypes()[3]);
                return (KeyMapping) modernConstructor.newInstance(translationKey, type, keyCode, category);
            }

            if (legacyConstructor != null) {
                return (KeyMapping) legacyConstructor.newInstance(translationKey, type, keyCode, categoryKey);
            }
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException("Failed to create key binding", e);
        }

        // Reached only when the scan found neither constructor shape.
        throw new RuntimeException("Failed to find a compatible key binding constructor");
    }

    /**
     * Builds the category object for the given class. It first tries a public static factory
     * method that takes one Identifier and returns that class, then a public constructor taking
     * one Identifier. The result is stored in keyBindingCategory so both key bindings share one
     * instance.
     */
    private Object createKeyBindingCategory(Class<?> categoryClass) {
        // The isInstance check stops a cached object of some other class from being handed to a
        // constructor that expects categoryClass.
        if (keyBindingCategory != null && categoryClass.isInstance(keyBindingCategory)) {
            return keyBindingCategory;
        }

        // Both paths below receive this same id, coleredcrosshair:general.
        Identifier categoryId = Identifier.fromNamespaceAndPath(MOD_ID, "general");
        for (Method method : categoryClass.getMethods()) {
            // Instance methods, and static methods that return another type, are skipped, so only
            // factories returning categoryClass itself are candidates.
            if (!Modifier.isStatic(method.getModifiers()) || method.getReturnType() != categoryClass) {
                continue;
            }

            Class<?>[] parameterTypes = method.getParameterTypes();
            // The first factory that takes exactly one Identifier is invoked with a null receiver,
            // as it is static, and its result is cached and returned.
            if (parameterTypes.length == 1 && parameterTypes[0] == Identifier.class) {
                try {
                    keyBindingCategory = method.invoke(null, categoryId);
                    return keyBindingCategory;
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new RuntimeException("Failed to create key binding category", e);
                }
            }
        }

        // Fallback when no static factory matched. NoSuchMethodException here means neither form
        // exists, and it becomes a RuntimeException like the other failures.
        try {
            keyBindingCategory = categoryClass.getConstructor(Identifier.class).newInstance(categoryId);
            return keyBindingCategory;
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException("Failed to create key binding category", e);
        }
    }

    /**
     * Registers /cc with Brigadier through Fabric's client command callback, then
     * /coleredcrosshair as an alias. Each executes handler returns 1 for success and 0 for
     * rejected input, following Brigadier's result-count convention. Integer arguments carry
     * bounds, so the parser refuses out-of-range numbers before any handler runs and the handlers
     * need no range checks of their own.
     */
    private void registerCommands() {
        // The cc node must be registered first: the alias registered after it looks that node up
        // from the root, both for its own executes and for its redirect, so /coleredcrosshair
        // alone shows help and /coleredcrosshair with words is parsed as /cc.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            dispatcher.register(ColeredCrosshairPlatform.literal("cc")
                .executes(ctx -> {
                    // Bare /cc shows the same help as /cc help.
                    showHelp(ctx.getSource().getClient());
                    return 1;
                })
                .then(ColeredCrosshairPlatform.literal("help")
                    .executes(ctx -> {
                        showHelp(ctx.getSource().getClient());
                        return 1;
                    })
                )
                .then(ColeredCrosshairPlatform.literal("toggle")
                    .executes(ctx -> {
                        // Same helper as the toggle-mod key binding, so the command and the key
                        // behave the same way.
                        toggleModEnabled();
                        return 1;
                    })
                )
                .then(ColeredCrosshairPlatform.literal("settings")
                    .executes(ctx -> {
                        // Opening the settings screen is left to the platform helper; no config
                        // field changes here.
                        ColeredCrosshairPlatform.openConfigScreen();
                        return 1;
                    })
                )
                .then(ColeredCrosshairPlatform.literal("profile")
                    .executes(ctx -> {
                        // /cc profile with no mode prints the mode help; the two literals below
                        // switch modes.
                        showProfileHelp();
                        return 1;
                    })
                    .then(ColeredCrosshairPlatform.literal("global")
                        .executes(ctx -> setProfileMode(ColeredCrosshairConfig.ProfileMode.GLOBAL))
                    )
                    .then(ColeredCrosshairPlatform.literal("contextual")
                        .executes(ctx -> setProfileMode(ColeredCrosshairConfig.ProfileMode.CONTEXTUAL))
                    )
                )
                .then(ColeredCrosshairPlatform.literal("color")
                    .executes(ctx -> {
                        showColorHelp();
                        return 1;
                    })
                    .then(ColeredCrosshairPlatform.argument("color", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            // Suggestions list every ColorChoice in lower case. The handler
                            // upper-cases the input, so any case is accepted when typed by hand.
                            for (ColeredCrosshairConfig.ColorChoice c : ColeredCrosshairConfig.ColorChoice.values()) {
                                builder.suggest(c.name().toLowerCase());
                            }
                            return builder.buildFuture();
                        })
                        .executes(ctx -> {
                            String colorName = StringArgumentType.getString(ctx, "color");
                            // false selects the main crosshair colour rather than the hit colour.
                            return setColor(colorName, false);
                        })
                    )
                )
                .then(ColeredCrosshairPlatform.literal("hex")
                    .then(ColeredCrosshairPlatform.argument("hex", StringArgumentType.word())
                        .executes(ctx -> {
                            String hex = StringArgumentType.getString(ctx, "hex");
                            // A word argument has no spaces, so the whole hex token arrives in one
                            // piece for normalizeHex to check.
                            return setHex(hex, false);
                        })
                    )
                )
                .then(ColeredCrosshairPlatform.literal("opacity")
                    .then(ColeredCrosshairPlatform.argument("value", IntegerArgumentType.integer(0, 100))
                        .executes(ctx -> {
                            // The 0..100 bounds are enforced by the argument type, so the stored
                            // opacity is always inside that range when set through this command.
                            int value = IntegerArgumentType.getInteger(ctx, "value");
                            config.opacity = value;
                            saveConfig();
                            sendFeedback("Opacity set to " + value + "%");
                            return 1;
                        })
                    )
                )
                .then(ColeredCrosshairPlatform.literal("size")
                    .then(ColeredCrosshairPlatform.argument("value", IntegerArgumentType.integer(50, 200))
                        .executes(ctx -> {
                            // Size is limited to 50..200 percent by the argument type and stored
                            // as given.
                            int value = IntegerArgumentType.getInteger(ctx, "value");
                            config.scale = value;
                            saveConfig();
                            sendFeedback("Size set to " + value + "%");
                            return 1;
                        })
                    )
                )
                .then(ColeredCrosshairPlatform.literal("hit")
                    .executes(ctx -> {
                        showHitHelp();
                        return 1;
                    })
                    .then(ColeredCrosshairPlatform.literal("toggle")
                        .executes(ctx -> {
                            // Flip, save, then report the new state; every toggle in this tree
                            // follows the same three steps.
                            config.useHitColor = !config.useHitColor;
                            saveConfig();
                            sendFeedback("Hit color: " + (config.useHitColor ? "ON" : "OFF"));
                            return 1;
                        })
                    )
                    .then(ColeredCrosshairPlatform.literal("color")
                        .then(ColeredCrosshairPlatform.argument("color", StringArgumentType.word())
                            .suggests((ctx, builder) -> {
                                for (ColeredCrosshairConfig.ColorChoice c : ColeredCrosshairConfig.ColorChoice.values()) {
                                    builder.suggest(c.name().toLowerCase());
                                }
                                return builder.buildFuture();
                            })
                            .executes(ctx -> {
                                String colorName = StringArgumentType.getString(ctx, "color");
                                // true sends the same parsing to the hit colour instead of the
                                // crosshair colour.
                                return setColor(colorName, true);
                            })
                        )
                    )
                    .then(ColeredCrosshairPlatform.literal("hex")
                        .then(ColeredCrosshairPlatform.argument("hex", StringArgumentType.word())
                            .executes(ctx -> {
                                String hex = StringArgumentType.getString(ctx, "hex");
                                return setHex(hex, true);
                            })
                        )
                    )
                )
                .then(ColeredCrosshairPlatform.literal("attack")
                    .executes(ctx -> {
                        // Shown when /cc attack is given no further words.
                        showAttackHelp();
                        return 1;
                    })
                    .then(ColeredCrosshairPlatform.literal("toggle")
                        .executes(ctx -> {
                            // Flips the attack indicator colour flag; feedback shows the state
                            // after the flip.
                            config.useAttackIndicatorColor = !config.useAttackIndicatorColor;
                            saveConfig();
                            sendFeedback("Attack indicator: " + (config.useAttackIndicatorColor ? "ON" : "OFF"));
                            return 1;
                        })
                    )
                    .then(ColeredCrosshairPlatform.literal("color")
                        .then(ColeredCrosshairPlatform.argument("color", StringArgumentType.word())
                            .suggests((ctx, builder) -> {
                                for (ColeredCrosshairConfig.ColorChoice c : ColeredCrosshairConfig.ColorChoice.values()) {
                                    builder.suggest(c.name().toLowerCase());
                                }
                                return builder.buildFuture();
                            })
                            .executes(ctx -> {
                                String colorName = StringArgumentType.getString(ctx, "color");
                                // Attack colours have their own setters because they write
                                // different config fields from setColor.
                                return setAttackIndicatorColor(colorName);
                            })
                        )
                    )
                    .then(ColeredCrosshairPlatform.literal("hex")
                        .then(ColeredCrosshairPlatform.argument("hex", StringArgumentType.word())
                            .executes(ctx -> {
                                String hex = StringArgumentType.getString(ctx, "hex");
                                return setAttackIndicatorHex(hex);
                            })
                        )
                    )
                    .then(ColeredCrosshairPlatform.literal("size")
                        .then(ColeredCrosshairPlatform.argument("value", IntegerArgumentType.integer(1, 200))
                            .executes(ctx -> {
                                // Attack indicator size accepts 1..200, a wider range than the
                                // crosshair size's 50..200.
                                int value = IntegerArgumentType.getInteger(ctx, "value");
                                config.attackIndicatorScale = value;
                                saveConfig();
                                sendFeedback("Attack indicator size set to " + value + "%");
                                return 1;
                            })
                        )
                    )
                    .then(ColeredCrosshairPlatform.literal("y")
                        .then(ColeredCrosshairPlatform.argument("value", IntegerArgumentType.integer(-100, 100))
                            .executes(ctx -> {
                                // The offset is range-checked to -100..100 by the argument type
                                // and stored without further change.
                                int value = IntegerArgumentType.getInteger(ctx, "value");
                                config.attackIndicatorYOffset = value;
                                saveConfig();
                                sendFeedback("Attack indicator Y offset set to " + value);
                                return 1;
                            })
                        )
                    )
                )
                .then(ColeredCrosshairPlatform.literal("indicator")
                    .executes(ctx -> {
                        showIndicatorHelp();
                        return 1;
                    })
                    .then(ColeredCrosshairPlatform.literal("toggle")
                        .executes(ctx -> {
                            // /cc indicator toggle flips the colour override, not visibility;
                            // visibility is handled by /cc indicator visible.
                            toggleCrosshairIndicatorColor();
                            return 1;
                        })
                    )
                    .then(ColeredCrosshairPlatform.literal("visible")
                        .executes(ctx -> {
                            toggleCrosshairIndicatorVisibility();
                            return 1;
                        })
                    )
                    .then(ColeredCrosshairPlatform.literal("entities")
                        .executes(ctx -> {
                            // Flips whether non-player entities count for the indicator.
                            toggleCrosshairIndicatorEntities();
                            return 1;
                        })
                    )
                    .then(ColeredCrosshairPlatform.literal("color")
                        .then(ColeredCrosshairPlatform.argument("color", StringArgumentType.word())
                            .suggests((ctx, builder) -> {
                                for (ColeredCrosshairConfig.ColorChoice c : ColeredCrosshairConfig.ColorChoice.values()) {
                                    builder.suggest(c.name().toLowerCase());
                                }
                                return builder.buildFuture();
                            })
                            .executes(ctx -> {
                                String colorName = StringArgumentType.getString(ctx, "color");
                                return setIndicatorColor(colorName);
                            })
                        )
                    )
                    .then(ColeredCrosshairPlatform.literal("hex")
                        .then(ColeredCrosshairPlatform.argument("hex", StringArgumentType.word())
                            .executes(ctx -> {
                                String hex = StringArgumentType.getString(ctx, "hex");
                                return setIndicatorHex(hex);
                            })
                        )
                    )
                    .then(ColeredCrosshairPlatform.literal("size")
                        .then(ColeredCrosshairPlatform.argument("value", IntegerArgumentType.integer(50, 200))
                            .executes(ctx -> {
                                int value = IntegerArgumentType.getInteger(ctx, "value");
                                // Indicator size shares the crosshair's 50..200 bounds but is
                                // stored in its own field.
                                config.crosshairIndicatorScale = value;
                                saveConfig();
                                sendFeedback("Crosshair Indicator size set to " + value + "%");
                                return 1;
                            })
                        )
                    )
                    .then(ColeredCrosshairPlatform.literal("opacity")
                        .then(ColeredCrosshairPlatform.argument("value", IntegerArgumentType.integer(-1, 100))
                            .executes(ctx -> {
                                // -1 is allowed by the argument bounds and stored as is. The
                                // feedback below reports -1 as "same as crosshair" and any other
                                // value as a percentage.
                                int value = IntegerArgumentType.getInteger(ctx, "value");
                                config.crosshairIndicatorOpacity = value;
                                saveConfig();
                                if (value == -1) {
                                    sendFeedback("Crosshair Indicator opacity: Same as crosshair");
                                } else {
                                    sendFeedback("Crosshair Indicator opacity set to " + value + "%");
                                }
                                return 1;
                            })
                        )
                    )
                    .then(ColeredCrosshairPlatform.literal("hit")
                        .executes(ctx -> {
                            // Unlike /cc hit, which shows help, /cc indicator hit with no further
                            // words toggles the indicator hit colour; its color and hex children
                            // still set that colour.
                            config.useCrosshairIndicatorHitColor = !config.useCrosshairIndicatorHitColor;
                            saveConfig();
                            sendFeedback("Crosshair Indicator hit color: " + (config.useCrosshairIndicatorHitColor ? "ON" : "OFF"));
                            return 1;
                        })
                        .then(ColeredCrosshairPlatform.literal("color")
                            .then(ColeredCrosshairPlatform.argument("color", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    for (ColeredCrosshairConfig.ColorChoice c : ColeredCrosshairConfig.ColorChoice.values()) {
                                        builder.suggest(c.name().toLowerCase());
                                    }
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> {
                                    String colorName = StringArgumentType.getString(ctx, "color");
                                    return setIndicatorHitColor(colorName);
                                })
                            )
                        )
                        .then(ColeredCrosshairPlatform.literal("hex")
                            .then(ColeredCrosshairPlatform.argument("hex", StringArgumentType.word())
                                .executes(ctx -> {
                                    String hex = StringArgumentType.getString(ctx, "hex");
                                    return setIndicatorHitHex(hex);
                                })
                            )
                        )
                    )
                    .then(ColeredCrosshairPlatform.literal("dynamic")
                        .executes(ctx -> {
                            // Bare /cc indicator dynamic prints the state list and the command
                            // forms below.
                            showIndicatorDynamicHelp();
                            return 1;
                        })
                        .then(ColeredCrosshairPlatform.literal("toggle")
                            .executes(ctx -> {
                                // Master switch for all dynamic indicator colours; each state's
                                // own enabled flag is left unchanged.
                                config.useCrosshairIndicatorDynamicColors = !config.useCrosshairIndicatorDynamicColors;
                                saveConfig();
                                sendFeedback("Crosshair Indicator dynamic colors: " + (config.useCrosshairIndicatorDynamicColors ? "ON" : "OFF"));
                                return 1;
                            })
                        )
                        .then(ColeredCrosshairPlatform.literal("threshold")
                            .then(ColeredCrosshairPlatform.argument("value", IntegerArgumentType.integer(1, 100))
                                .executes(ctx -> {
                                    int value = IntegerArgumentType.getInteger(ctx, "value");
                                    // Threshold of 1..100 percent, stored as given and shown by
                                    // showStatus next to the dynamic flag.
                                    config.crosshairIndicatorLowHealthThreshold = value;
                                    saveConfig();
                                    sendFeedback("Low health threshold set to " + value + "%");
                                    return 1;
                                })
                            )
                        )
                        .then(ColeredCrosshairPlatform.argument("state", StringArgumentType.word())
                            .suggests((ctx, builder) -> {
                                // Brigadier prefers a matching literal child over an argument, so
                                // the words toggle and threshold reach the literals above and are
                                // never read as a state name. Any other word falls through to this
                                // state argument and is checked later by getIndicatorDynamicRule.
                                for (String state : DYNAMIC_INDICATOR_STATES) {
                                    builder.suggest(state);
                                }
                                return builder.buildFuture();
                            })
                            .executes(ctx -> {
                                String state = StringArgumentType.getString(ctx, "state");
                                // A state name on its own prints that state's current setting
                                // without changing anything.
                                return showIndicatorDynamicState(state);
                            })
                            .then(ColeredCrosshairPlatform.literal("toggle")
                                .executes(ctx -> {
                                    // The state is read again from the context because it was
                                    // parsed at the parent argument node.
                                    String state = StringArgumentType.getString(ctx, "state");
                                    return toggleIndicatorDynamicState(state);
                                })
                            )
                            .then(ColeredCrosshairPlatform.literal("color")
                                .then(ColeredCrosshairPlatform.argument("color", StringArgumentType.word())
                                    .suggests((ctx, builder) -> {
                                        for (ColeredCrosshairConfig.ColorChoice c : ColeredCrosshairConfig.ColorChoice.values()) {
                                            builder.suggest(c.name().toLowerCase());
                                        }
                                        return builder.buildFuture();
                                    })
                                    .executes(ctx -> {
                                        String state = StringArgumentType.getString(ctx, "state");
                                        String colorName = StringArgumentType.getString(ctx, "color");
                                        // The state is validated before the colour, so an unknown
                                        // state reports that error even when the colour is also
                                        // invalid.
                                        return setIndicatorDynamicStateColor(state, colorName);
                                    })
                                )
                            )
                            .then(ColeredCrosshairPlatform.literal("hex")
                                .then(ColeredCrosshairPlatform.argument("hex", StringArgumentType.word())
                                    .executes(ctx -> {
                                        String state = StringArgumentType.getString(ctx, "state");
                                        String hex = StringArgumentType.getString(ctx, "hex");
                                        // Both values come from the same parsed command, state
                                        // first and hex second.
                                        return setIndicatorDynamicStateHex(state, hex);
                                    })
                                )
                            )
                        )
                    )
                )
                .then(ColeredCrosshairPlatform.literal("charged")
                    .executes(ctx -> {
                        showChargedHelp();
                        return 1;
                    })
                    .then(ColeredCrosshairPlatform.literal("toggle")
                        .executes(ctx -> {
                            // Flips the fully charged colour flag and reports its new value.
                            config.useFullyChargedColor = !config.useFullyChargedColor;
                            saveConfig();
                            sendFeedback("Fully charged color: " + (config.useFullyChargedColor ? "ON" : "OFF"));
                            return 1;
                        })
                    )
                    .then(ColeredCrosshairPlatform.literal("color")
                        .then(ColeredCrosshairPlatform.argument("color", StringArgumentType.word())
                            .suggests((ctx, builder) -> {
                                for (ColeredCrosshairConfig.ColorChoice c : ColeredCrosshairConfig.ColorChoice.values()) {
                                    builder.suggest(c.name().toLowerCase());
                                }
                                return builder.buildFuture();
                            })
                            .executes(ctx -> {
                                String colorName = StringArgumentType.getString(ctx, "color");
                                return setChargedColor(colorName);
                            })
                        )
                    )
                    .then(ColeredCrosshairPlatform.literal("hex")
                        .then(ColeredCrosshairPlatform.argument("hex", StringArgumentType.word())
                            .executes(ctx -> {
                                String hex = StringArgumentType.getString(ctx, "hex");
                                return setChargedHex(hex);
                            })
                        )
                    )
                )
                .then(ColeredCrosshairPlatform.literal("status")
                    .executes(ctx -> {
                        // Read-only; prints the current settings without saving.
                        showStatus();
                        return 1;
                    })
                )
                .then(ColeredCrosshairPlatform.literal("feedback")
                    .executes(ctx -> {
                        // Tries to open the feedback form in the system browser; errors are turned
                        // into a chat message.
                        openFeedbackUrl();
                        return 1;
                    })
                )
            );

            // Alias for /coleredcrosshair
            dispatcher.register(ColeredCrosshairPlatform.literal("coleredcrosshair")
                .executes(dispatcher.getRoot().getChild("cc").getCommand())
                .redirect(dispatcher.getRoot().getChild("cc"))
            );
        });
    }

    /**
     * Prints the top-level command list. The colour list at the end is written out by hand, not
     * read from ColorChoice, so it has to be edited whenever that enum changes.
     */
    private static void showHelp(Minecraft client) {
        // An empty line is sent first as a spacer before the heading.
        sendMessage("");
        sendMessage(Component.literal("=== Colored Crosshair Commands ===").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        sendClickableCommand("/cc toggle", "Toggle mod on/off");
        sendClickableCommand("/cc settings", "Open settings GUI");
        sendClickableCommand("/cc profile", "Show profile mode commands");
        sendClickableCommand("/cc color <color>", "Set crosshair color");
        sendClickableCommand("/cc hex <#RRGGBB>", "Set custom hex color");
        sendClickableCommand("/cc opacity <0-100>", "Set opacity percentage");
        sendClickableCommand("/cc size <50-200>", "Set size percentage");
        sendClickableCommand("/cc hit", "Hit color settings");
        sendClickableCommand("/cc indicator", "Built-in crosshair indicator settings");
        sendClickableCommand("/cc charged", "Fully charged weapon color settings");
        sendClickableCommand("/cc status", "Show current settings");
        sendClickableCommand("/cc feedback", "Send feedback or report bugs");
        sendMessage("");
        sendMessage(Component.literal("Colors: ").withStyle(ChatFormatting.GRAY)
            .append(Component.literal("white, red, orange, yellow, green, cyan, blue, purple, pink, custom").withStyle(ChatFormatting.WHITE)));
    }

    /**
     * Hit-colour help followed by the current hit state. It reads config directly and is called
     * only from the command tree, which is registered after the config is loaded.
     */
    private static void showHitHelp() {
        sendMessage("");
        sendMessage(Component.literal("=== Hit Color Commands ===").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
        sendClickableCommand("/cc hit toggle", "Toggle hit color on/off");
        sendClickableCommand("/cc hit color <color>", "Set hit color");
        sendClickableCommand("/cc hit hex <#RRGGBB>", "Set custom hit hex color");
        // Only the choice name is shown, so a custom hit colour appears as "custom" without its
        // hex value, unlike the main colour line in showStatus.
        sendMessage(Component.literal("Current: ").withStyle(ChatFormatting.GRAY)
            .append(Component.literal(config.useHitColor ? "ON" : "OFF").withStyle(config.useHitColor ? ChatFormatting.GREEN : ChatFormatting.RED))
            .append(Component.literal(" - " + config.hitColor.name().toLowerCase()).withStyle(ChatFormatting.WHITE)));
    }

    /**
     * Lists the indicator sub-commands only; current indicator values are printed by showStatus,
     * not here.
     */
    private static void showIndicatorHelp() {
        sendMessage("");
        sendMessage(Component.literal("=== Crosshair Indicator Commands ===").withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
        sendClickableCommand("/cc indicator toggle", "Toggle color override on/off");
        sendClickableCommand("/cc indicator visible", "Toggle indicator visibility on/off");
        sendClickableCommand("/cc indicator entities", "Toggle non-player entity support");
        sendClickableCommand("/cc indicator color <color>", "Set indicator color");
        sendClickableCommand("/cc indicator hex <#RRGGBB>", "Set custom hex color");
        sendClickableCommand("/cc indicator size <50-200>", "Set size percentage");
        sendClickableCommand("/cc indicator opacity <-1 to 100>", "Set opacity (-1 = same as crosshair)");
        sendClickableCommand("/cc indicator hit", "Toggle hit color for indicator");
        sendClickableCommand("/cc indicator hit color <color>", "Set indicator hit color");
        sendClickableCommand("/cc indicator hit hex <#RRGGBB>", "Set indicator hit hex color");
        sendClickableCommand("/cc indicator dynamic", "Show dynamic state color commands");
    }

    /**
     * Fully charged help, ending with the current flag and colour choice in the same layout as
     * showHitHelp.
     */
    private static void showChargedHelp() {
        sendMessage("");
        sendMessage(Component.literal("=== Fully Charged Weapon Commands ===").withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
        sendMessage(Component.literal("Changes crosshair color when weapon attack is fully charged").withStyle(ChatFormatting.GRAY));
        sendClickableCommand("/cc charged toggle", "Toggle fully charged color on/off");
        sendClickableCommand("/cc charged color <color>", "Set fully charged color");
        sendClickableCommand("/cc charged hex <#RRGGBB>", "Set custom hex color");
        sendMessage(Component.literal("Current: ").withStyle(ChatFormatting.GRAY)
            .append(Component.literal(config.useFullyChargedColor ? "ON" : "OFF").withStyle(config.useFullyChargedColor ? ChatFormatting.GREEN : ChatFormatting.RED))
            .append(Component.literal(" - " + config.fullyChargedColor.name().toLowerCase()).withStyle(ChatFormatting.WHITE)));
    }

    /**
     * Plain usage text for /cc color; it does not read config, so it works before anything is set.
     */
    private static void showColorHelp() {
        sendMessage("");
        sendMessage(Component.literal("=== Set Color ===").withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD));
        sendMessage(Component.literal("Usage: /cc color <color>").withStyle(ChatFormatting.WHITE));
        sendMessage(Component.literal("Colors: white, red, orange, yellow, green, cyan, blue, purple, pink, custom").withStyle(ChatFormatting.GRAY));
        sendMessage(Component.literal("For custom colors, use: /cc hex #RRGGBB").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Profile help plus the current mode and active profile. Both labels come from helpers that
     * tolerate a null config.
     */
    private static void showProfileHelp() {
        sendMessage("");
        sendMessage(Component.literal("=== Profile Settings ===").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
        sendClickableCommand("/cc profile global", "Use one global config everywhere");
        sendClickableCommand("/cc profile contextual", "Use world/server-specific profiles automatically");
        sendMessage(Component.literal("Current Mode: ").withStyle(ChatFormatting.GRAY)
            .append(Component.literal(getProfileModeLabel()).withStyle(ChatFormatting.WHITE)));
        sendMessage(Component.literal("Active Profile: ").withStyle(ChatFormatting.GRAY)
            .append(Component.literal(getActiveProfileLabel()).withStyle(ChatFormatting.WHITE)));
    }

    /**
     * Prints one line per setting group from the live config. The colour line appends the stored
     * hex in brackets only when the choice is CUSTOM, so a named colour shows just its name and a
     * custom one shows "custom" followed by its hex.
     */
    private static void showStatus() {
        sendMessage("");
        sendMessage(Component.literal("=== Colored Crosshair Status ===").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        // Green ON or red OFF, using the same colour scheme as the other flag lines below.
        sendMessage(Component.literal("Enabled: ").withStyle(ChatFormatting.GRAY)
            .append(Component.literal(config.enabled ? "ON" : "OFF").withStyle(config.enabled ? ChatFormatting.GREEN : ChatFormatting.RED)));
        sendMessage(Component.literal("Profile Mode: ").withStyle(ChatFormatting.GRAY)
            .append(Component.literal(getProfileModeLabel()).withStyle(ChatFormatting.WHITE)));
        sendMessage(Component.literal("Profile: ").withStyle(ChatFormatting.GRAY)
            .append(Component.literal(getActiveProfileLabel()).withStyle(ChatFormatting.WHITE)));
        sendMessage(Component.literal("Color: ").withStyle(ChatFormatting.GRAY)
            .append(Component.literal(config.color.name().toLowerCase()).withStyle(ChatFormatting.WHITE))
            .append(Component.literal(config.color == ColeredCrosshairConfig.ColorChoice.CUSTOM ? " (" + config.customHex + ")" : "").withStyle(ChatFormatting.GRAY)));
        sendMessage(Component.literal("Opacity: ").withStyle(ChatFormatting.GRAY)
            .append(Component.literal(config.opacity + "%").withStyle(ChatFormatting.WHITE)));
        sendMessage(Component.literal("Size: ").withStyle(ChatFormatting.GRAY)
            .append(Component.literal(config.scale + "%").withStyle(ChatFormatting.WHITE)));
        sendMessage(Component.literal("Hit Color: ").withStyle(ChatFormatting.GRAY)
            .append(Component.literal(config.useHitColor ? "ON" : "OFF").withStyle(config.useHitColor ? ChatFormatting.GREEN : ChatFormatting.RED))
            .append(Component.literal(" - " + config.hitColor.name().toLowerCase()).withStyle(ChatFormatting.WHITE)));
        // The indicator line joins three separate flags: visibility, non-player entity support and
        // colour override.
        sendMessage(Component.literal("Crosshair Indicator: ").withStyle(ChatFormatting.GRAY)
            .append(Component.literal(config.showCrosshairIndicator ? "VISIBLE" : "HIDDEN")
                .withStyle(config.showCrosshairIndicator ? ChatFormatting.GREEN : ChatFormatting.RED))
            .append(Component.literal(" - non-player entities " + (config.showCrosshairIndicatorForEntities ? "ON" : "OFF"))
                .withStyle(ChatFormatting.WHITE))
            .append(Component.literal(" - color override " + (config.useCrosshairIndicatorColor ? "ON" : "OFF"))
                .withStyle(ChatFormatting.WHITE)));
        // The low health threshold is shown even when dynamic colours are off.
        sendMessage(Component.literal("Indicator Dynamic: ").withStyle(ChatFormatting.GRAY)
            .append(Component.literal(config.useCrosshairIndicatorDynamicColors ? "ON" : "OFF")
                .withStyle(config.useCrosshairIndicatorDynamicColors ? ChatFormatting.GREEN : ChatFormatting.RED))
            .append(Component.literal(" (low health " + config.crosshairIndicatorLowHealthThreshold + "%)")
                .withStyle(ChatFormatting.WHITE)));
        sendMessage(Component.literal("Fully Charged: ").withStyle(ChatFormatting.GRAY)
            .append(Component.literal(config.useFullyChargedColor ? "ON" : "OFF").withStyle(config.useFullyChargedColor ? ChatFormatting.GREEN : ChatFormatting.RED))
            .append(Component.literal(" - " + config.fullyChargedColor.name().toLowerCase()).withStyle(ChatFormatting.WHITE)));
    }

    /**
     * Formats one help entry as an indented yellow command followed by a grey description. Only
     * styling is applied; no click event is attached here.
     */
    private static void sendClickableCommand(String command, String description) {
        Component msg = Component.literal("  " + command)
            .withStyle(ChatFormatting.YELLOW)
            .append(Component.literal(" - " + description).withStyle(ChatFormatting.GRAY));
        sendMessage(msg);
    }

    /**
     * Called every tick. It compares the context the current mode calls for with the active one
     * and calls switchProfile only when they differ, so ticks spent in the same place switch
     * nothing. It returns early until the config is loaded.
     */
    private static void syncProfileContext(Minecraft client) {
        if (config == null) {
            return;
        }

        // Suppresses a null-analysis warning on this assignment; it has no effect at run time.
        @SuppressWarnings("null")
        ColeredCrosshairProfileContext detected = getConfiguredProfileContext(client);
        // equals is called on the active context, so this line expects getActiveProfileContext
        // never to return null.
        if (!config.getActiveProfileContext().equals(detected)) {
            config.switchProfile(detected);
        }
    }

    /**
     * Overload for callers that have no client reference; it uses the global client instance, and
     * setProfileMode relies on it.
     */
    public static ColeredCrosshairProfileContext getConfiguredProfileContext() {
        return getConfiguredProfileContext(Minecraft.getInstance());
    }

    /**
     * In GLOBAL mode, or before the config is loaded, the result is always the default context
     * whatever world or server is open; only CONTEXTUAL mode looks at the client.
     */
    private static ColeredCrosshairProfileContext getConfiguredProfileContext(Minecraft client) {
        if (config == null || config.profileMode != ColeredCrosshairConfig.ProfileMode.CONTEXTUAL) {
            return ColeredCrosshairProfileContext.defaultContext();
        }

        return detectProfileContext(client);
    }

    /**
     * Checks the integrated server first, then a remote connection, then falls back to the
     * default. A single-player world named Test gives a world context for Test; a remote server
     * gives a server context keyed by the address string in ServerData.ip; with neither present
     * the default comes back.
     */
    private static ColeredCrosshairProfileContext detectProfileContext(Minecraft client) {
        if (client == null) {
            return ColeredCrosshairProfileContext.defaultContext();
        }

        // Each link is null-checked before the next call, so a partly set-up client gives the
        // default context instead of throwing.
        if (client.hasSingleplayerServer() && client.getSingleplayerServer() != null && client.getSingleplayerServer().getWorldData() != null) {
            return ColeredCrosshairProfileContext.world(client.getSingleplayerServer().getWorldData().getLevelName());
        }

        // A non-null connection marks a remote session; the server entry is then read for its
        // address.
        if (client.getConnection() != null) {
            ServerData serverInfo = client.getCurrentServer();
            // A blank address, empty or spaces only, falls through to the default context rather
            // than creating a profile keyed by nothing.
            if (serverInfo != null && serverInfo.ip != null && !serverInfo.ip.isBlank()) {
                return ColeredCrosshairProfileContext.server(serverInfo.ip);
            }
        }

        return ColeredCrosshairProfileContext.defaultContext();
    }

    /**
     * Changes the profile mode and moves to the matching profile at once instead of waiting for
     * the next tick's sync. It returns 0 with nothing changed when the config is not loaded or the
     * mode is null, and 1 otherwise.
     */
    private static int setProfileMode(ColeredCrosshairConfig.ProfileMode profileMode) {
        if (config == null) {
            return 0;
        }

        // The command tree always passes one of the two constants, so this guard matters only for
        // other callers.
        if (profileMode == null) {
            return 0;
        }

        // The mode must be stored before getConfiguredProfileContext is called because that method
        // reads it: GLOBAL gives the default context, and CONTEXTUAL gives the detected world or
        // server.
        config.profileMode = profileMode;
        config.switchProfile(getConfiguredProfileContext());
        saveConfig();
        // Labels are read after the switch, so the message names the profile now in use.
        sendFeedback("Profile mode set to " + getProfileModeLabel() + " (" + getActiveProfileLabel() + ")");
        return 1;
    }

    /**
     * Shared by the key binding and /cc toggle. It returns quietly while the config is null, so a
     * press before loading does nothing.
     */
    private static void toggleModEnabled() {
        if (config == null) {
            return;
        }

        config.enabled = !config.enabled;
        saveConfig();
        sendFeedback("Colored Crosshair: " + (config.enabled ? "ON" : "OFF"));
    }

    /**
     * Flips only the indicator colour-override flag; visibility and entity support have their own
     * toggles.
     */
    private static void toggleCrosshairIndicatorColor() {
        if (config == null) {
            return;
        }

        config.useCrosshairIndicatorColor = !config.useCrosshairIndicatorColor;
        saveConfig();
        sendFeedback("Crosshair Indicator color: " + (config.useCrosshairIndicatorColor ? "ON" : "OFF"));
    }

    /**
     * Called from both the indicator key binding and /cc indicator visible.
     */
    private static void toggleCrosshairIndicatorVisibility() {
        if (config == null) {
            return;
        }

        config.showCrosshairIndicator = !config.showCrosshairIndicator;
        saveConfig();
        sendFeedback("Crosshair Indicator: " + (config.showCrosshairIndicator ? "ON" : "OFF"));
    }

    /**
     * Flips whether the indicator also covers non-player entities, then saves and reports.
     */
    private static void toggleCrosshairIndicatorEntities() {
        if (config == null) {
            return;
        }

        config.showCrosshairIndicatorForEntities = !config.showCrosshairIndicatorForEntities;
        saveConfig();
        sendFeedback("Crosshair Indicator non-player entities: " + (config.showCrosshairIndicatorForEntities ? "ON" : "OFF"));
    }

    /**
     * Parses a colour name case-insensitively against ColorChoice and stores it as the hit colour
     * when isHit is true, otherwise as the crosshair colour. For example "Pink" becomes PINK.
     * Choosing "custom" by name only sets the choice and keeps whatever hex was stored earlier.
     */
    private static int setColor(String colorName, boolean isHit) {
        try {
            // Locale.ROOT keeps upper-casing independent of the user's language, so "i" still maps
            // to "I" under a Turkish locale and matches the enum name.
            ColeredCrosshairConfig.ColorChoice color = ColeredCrosshairConfig.ColorChoice.valueOf(colorName.toUpperCase(Locale.ROOT));
            if (isHit) {
                config.hitColor = color;
                sendFeedback("Hit color set to " + color.name().toLowerCase(Locale.ROOT));
            } else {
                config.color = color;
                sendFeedback("Crosshair color set to " + color.name().toLowerCase(Locale.ROOT));
            }
            saveConfig();
            return 1;
        } catch (IllegalArgumentException e) {
            sendError("Invalid color. Use: white, red, orange, yellow, green, cyan, blue, purple, pink, custom");
            return 0;
        }
    }

    /**
     * A null from normalizeHex counts as rejected input, and nothing changes then. On success the
     * choice is forced to CUSTOM and the normalized text is stored, so the choice and the hex
     * always agree after this call.
     */
    private static int setHex(String hex, boolean isHit) {
        String normalized = ColeredCrosshairConfig.normalizeHex(hex, null);
        if (normalized == null) {
            sendError("Invalid hex color. Use format: #RRGGBB (e.g., #FF0000)");
            return 0;
        }
        if (isHit) {
            config.hitColor = ColeredCrosshairConfig.ColorChoice.CUSTOM;
            config.hitCustomHex = normalized;
            sendFeedback("Hit color set to " + normalized);
        } else {
            config.color = ColeredCrosshairConfig.ColorChoice.CUSTOM;
            config.customHex = normalized;
            sendFeedback("Crosshair color set to " + normalized);
        }
        saveConfig();
        return 1;
    }

    /**
     * Same parsing as setColor, but it writes the indicator colour field and always saves before
     * reporting.
     */
    private static int setIndicatorColor(String colorName) {
        try {
            ColeredCrosshairConfig.ColorChoice color = ColeredCrosshairConfig.ColorChoice.valueOf(colorName.toUpperCase(Locale.ROOT));
            config.crosshairIndicatorColor = color;
            saveConfig();
            sendFeedback("Crosshair Indicator color set to " + color.name().toLowerCase(Locale.ROOT));
            return 1;
        } catch (IllegalArgumentException e) {
            sendError("Invalid color. Use: white, red, orange, yellow, green, cyan, blue, purple, pink, custom");
            return 0;
        }
    }

    /**
     * Forces the indicator colour choice to CUSTOM together with the new hex; invalid input leaves
     * both untouched.
     */
    private static int setIndicatorHex(String hex) {
        String normalized = ColeredCrosshairConfig.normalizeHex(hex, null);
        if (normalized == null) {
            sendError("Invalid hex color. Use format: #RRGGBB (e.g., #FF0000)");
            return 0;
        }

        config.crosshairIndicatorColor = ColeredCrosshairConfig.ColorChoice.CUSTOM;
        config.crosshairIndicatorCustomHex = normalized;
        saveConfig();
        sendFeedback("Crosshair Indicator color set to " + normalized);
        return 1;
    }

    /**
     * Sets the indicator's hit colour choice; the indicator hit custom hex is left as it was.
     */
    private static int setIndicatorHitColor(String colorName) {
        try {
            ColeredCrosshairConfig.ColorChoice color = ColeredCrosshairConfig.ColorChoice.valueOf(colorName.toUpperCase(Locale.ROOT));
            config.crosshairIndicatorHitColor = color;
            saveConfig();
            sendFeedback("Crosshair Indicator hit color set to " + color.name().toLowerCase(Locale.ROOT));
            return 1;
        } catch (IllegalArgumentException e) {
            sendError("Invalid color. Use: white, red, orange, yellow, green, cyan, blue, purple, pink, custom");
            return 0;
        }
    }

    /**
     * Invalid hex returns 0 before any field changes; valid hex sets both the indicator hit choice
     * and its custom hex.
     */
    private static int setIndicatorHitHex(String hex) {
        String normalized = ColeredCrosshairConfig.normalizeHex(hex, null);
        if (normalized == null) {
            sendError("Invalid hex color. Use format: #RRGGBB (e.g., #FF0000)");
            return 0;
        }

        config.crosshairIndicatorHitColor = ColeredCrosshairConfig.ColorChoice.CUSTOM;
        config.crosshairIndicatorHitCustomHex = normalized;
        saveConfig();
        sendFeedback("Crosshair Indicator hit color set to " + normalized);
        return 1;
    }

    /**
     * The priority line is fixed text; nothing in this class orders the states.
     */
    private static void showIndicatorDynamicHelp() {
        sendMessage("");
        sendMessage(Component.literal("=== Indicator Dynamic Color Commands ===").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
        sendClickableCommand("/cc indicator dynamic toggle", "Toggle all dynamic colors on/off");
        sendClickableCommand("/cc indicator dynamic threshold <1-100>", "Set low health trigger threshold (%)");
        sendClickableCommand("/cc indicator dynamic <state>", "Show one state's setting");
        sendClickableCommand("/cc indicator dynamic <state> toggle", "Toggle a dynamic state on/off");
        sendClickableCommand("/cc indicator dynamic <state> color <color>", "Set a state's color");
        sendClickableCommand("/cc indicator dynamic <state> hex <#RRGGBB>", "Set a state's custom hex");
        sendMessage(Component.literal("States: sprinting, gliding, swimming, sneaking, fire, water, lowhealth, airborne").withStyle(ChatFormatting.GRAY));
        sendMessage(Component.literal("Priority: gliding > swimming > sprinting > sneaking > fire > water > lowhealth > airborne").withStyle(ChatFormatting.DARK_GRAY));
    }

    /**
     * Normalizes the name, looks up its rule and prints the enabled flag and colour. Unknown names
     * are reported with the raw input as typed. For example "Low_Health" becomes lowhealth and
     * prints "Low Health: ON - red" when that rule is enabled and set to red.
     */
    private static int showIndicatorDynamicState(String stateName) {
        String state = normalizeDynamicState(stateName);
        ColeredCrosshairConfig.DynamicColorRule rule = getIndicatorDynamicRule(state);
        if (rule == null) {
            sendError("Unknown dynamic state: " + stateName);
            return 0;
        }

        String colorText = rule.color.name().toLowerCase(Locale.ROOT);
        // The hex is appended only when the rule's choice is CUSTOM.
        if (rule.color == ColeredCrosshairConfig.ColorChoice.CUSTOM) {
            colorText += " (" + rule.customHex + ")";
        }
        sendFeedback(dynamicStateDisplay(state) + ": " + (rule.enabled ? "ON" : "OFF") + " - " + colorText);
        return 1;
    }

    /**
     * Flips the rule's enabled flag in place. The rule is the object referenced from config, so
     * saveConfig persists the change without any reassignment.
     */
    private static int toggleIndicatorDynamicState(String stateName) {
        String state = normalizeDynamicState(stateName);
        ColeredCrosshairConfig.DynamicColorRule rule = getIndicatorDynamicRule(state);
        if (rule == null) {
            sendError("Unknown dynamic state: " + stateName);
            return 0;
        }

        rule.enabled = !rule.enabled;
        saveConfig();
        sendFeedback(dynamicStateDisplay(state) + " dynamic color: " + (rule.enabled ? "ON" : "OFF"));
        return 1;
    }

    /**
     * The rule is looked up before the colour is parsed, and only the rule's colour choice
     * changes; its customHex keeps its earlier value.
     */
    private static int setIndicatorDynamicStateColor(String stateName, String colorName) {
        String state = normalizeDynamicState(stateName);
        ColeredCrosshairConfig.DynamicColorRule rule = getIndicatorDynamicRule(state);
        if (rule == null) {
            sendError("Unknown dynamic state: " + stateName);
            return 0;
        }

        try {
            ColeredCrosshairConfig.ColorChoice color = ColeredCrosshairConfig.ColorChoice.valueOf(colorName.toUpperCase(Locale.ROOT));
            rule.color = color;
            saveConfig();
            sendFeedback(dynamicStateDisplay(state) + " color set to " + color.name().toLowerCase(Locale.ROOT));
            return 1;
        } catch (IllegalArgumentException e) {
            sendError("Invalid color. Use: white, red, orange, yellow, green, cyan, blue, purple, pink, custom");
            return 0;
        }
    }

    /**
     * Both the state and the hex must be valid before anything changes; on success the rule is set
     * to CUSTOM with the normalized hex.
     */
    private static int setIndicatorDynamicStateHex(String stateName, String hex) {
        String state = normalizeDynamicState(stateName);
        ColeredCrosshairConfig.DynamicColorRule rule = getIndicatorDynamicRule(state);
        if (rule == null) {
            sendError("Unknown dynamic state: " + stateName);
            return 0;
        }

        String normalized = ColeredCrosshairConfig.normalizeHex(hex, null);
        if (normalized == null) {
            sendError("Invalid hex color. Use format: #RRGGBB (e.g., #FF0000)");
            return 0;
        }

        rule.color = ColeredCrosshairConfig.ColorChoice.CUSTOM;
        rule.customHex = normalized;
        saveConfig();
        sendFeedback(dynamicStateDisplay(state) + " color set to " + normalized);
        return 1;
    }

    /**
     * Lower-cases with Locale.ROOT and removes hyphens and underscores, so "Low-Health",
     * "low_health" and "LOWHEALTH" all become lowhealth. Spaces are kept, but a word argument
     * cannot contain them anyway.
     */
    private static String normalizeDynamicState(String raw) {
        return raw.toLowerCase(Locale.ROOT).replace("-", "").replace("_", "");
    }

    /**
     * Turns a normalized key into a chat label. The default returns the key unchanged; callers use
     * this only after a rule was found, so one of the eight cases matches there.
     */
    private static String dynamicStateDisplay(String state) {
        return switch (state) {
            case "sprinting" -> "Sprinting";
            case "gliding" -> "Gliding";
            case "swimming" -> "Swimming";
            case "sneaking" -> "Sneaking";
            case "fire" -> "On Fire";
            case "water" -> "Water/Rain";
            case "lowhealth" -> "Low Health";
            case "airborne" -> "Airborne";
            default -> state;
        };
    }

    /**
     * Maps a normalized key to the rule object stored on config. Null marks an unknown state and
     * is the only state validation the callers do. The keys here must stay in line with
     * DYNAMIC_INDICATOR_STATES and dynamicStateDisplay.
     */
    private static ColeredCrosshairConfig.DynamicColorRule getIndicatorDynamicRule(String state) {
        return switch (state) {
            case "sprinting" -> config.indicatorSprintingColor;
            case "gliding" -> config.indicatorGlidingColor;
            case "swimming" -> config.indicatorSwimmingColor;
            case "sneaking" -> config.indicatorSneakingColor;
            case "fire" -> config.indicatorOnFireColor;
            case "water" -> config.indicatorWaterColor;
            case "lowhealth" -> config.indicatorLowHealthColor;
            case "airborne" -> config.indicatorAirborneColor;
            default -> null;
        };
    }

    /**
     * Same name parsing as setColor, applied to the fully charged colour choice only.
     */
    private static int setChargedColor(String colorName) {
        try {
            ColeredCrosshairConfig.ColorChoice color = ColeredCrosshairConfig.ColorChoice.valueOf(colorName.toUpperCase(Locale.ROOT));
            config.fullyChargedColor = color;
            saveConfig();
            sendFeedback("Fully charged color set to " + color.name().toLowerCase(Locale.ROOT));
            return 1;
        } catch (IllegalArgumentException e) {
            sendError("Invalid color. Use: white, red, orange, yellow, green, cyan, blue, purple, pink, custom");
            return 0;
        }
    }

    /**
     * Valid hex switches the fully charged colour to CUSTOM and stores the normalized text;
     * invalid hex changes nothing.
     */
    private static int setChargedHex(String hex) {
        String normalized = ColeredCrosshairConfig.normalizeHex(hex, null);
        if (normalized == null) {
            sendError("Invalid hex color. Use format: #RRGGBB (e.g., #FF0000)");
            return 0;
        }

        config.fullyChargedColor = ColeredCrosshairConfig.ColorChoice.CUSTOM;
        config.fullyChargedCustomHex = normalized;
        saveConfig();
        sendFeedback("Fully charged color set to " + normalized);
        return 1;
    }

    /**
     * Attack indicator colour by name; the attack custom hex is kept when "custom" is chosen this
     * way.
     */
    private static int setAttackIndicatorColor(String colorName) {
        try {
            ColeredCrosshairConfig.ColorChoice color = ColeredCrosshairConfig.ColorChoice.valueOf(colorName.toUpperCase(Locale.ROOT));
            config.attackIndicatorColor = color;
            saveConfig();
            sendFeedback("Attack indicator color set to " + color.name().toLowerCase(Locale.ROOT));
            return 1;
        } catch (IllegalArgumentException e) {
            sendError("Invalid color. Use: white, red, orange, yellow, green, cyan, blue, purple, pink, custom");
            return 0;
        }
    }

    /**
     * Rejected hex returns 0 untouched; accepted hex sets the attack indicator choice to CUSTOM
     * with the normalized value.
     */
    private static int setAttackIndicatorHex(String hex) {
        String normalized = ColeredCrosshairConfig.normalizeHex(hex, null);
        if (normalized == null) {
            sendError("Invalid hex color. Use format: #RRGGBB (e.g., #FF0000)");
            return 0;
        }

        config.attackIndicatorColor = ColeredCrosshairConfig.ColorChoice.CUSTOM;
        config.attackIndicatorCustomHex = normalized;
        saveConfig();
        sendFeedback("Attack indicator color set to " + normalized);
        return 1;
    }

    /**
     * Each line goes through sendFeedback, so each one carries the [CC] prefix and plain white
     * text rather than the heading style of the other help blocks.
     */
    private static void showAttackHelp() {
        sendFeedback("Attack Indicator commands:");
        sendFeedback("/cc attack toggle - Toggle attack indicator on/off");
        sendFeedback("/cc attack color <color> - Set attack indicator color");
        sendFeedback("/cc attack hex <#RRGGBB> - Set custom hex color");
        sendFeedback("/cc attack size <1-200> - Set attack indicator size");
        sendFeedback("/cc attack y <-100 to 100> - Move attack indicator up or down");
    }

    /**
     * Any exception from building the URI or from asking the platform to open it is caught and
     * turned into an error with manual directions. The success message is sent only after openUri
     * returns.
     */
    private static void openFeedbackUrl() {
        try {
            Util.getPlatform().openUri(URI.create("https://feedback.example/forms/crosshair-feedback"));
            sendFeedback("Opening feedback form in browser...");
        } catch (Exception e) {
            sendError("Could not open browser. Visit: docs.google.com/forms (search: Colered Crosshair Feedback)");
        }
    }

    /**
     * Gold [CC] prefix followed by white text, used for normal results.
     */
    private static void sendFeedback(String message) {
        sendMessage(Component.literal("[CC] ").withStyle(ChatFormatting.GOLD)
            .append(Component.literal(message).withStyle(ChatFormatting.WHITE)));
    }

    /**
     * Prefix and text are both red, which sets errors apart from sendFeedback output.
     */
    private static void sendError(String message) {
        sendMessage(Component.literal("[CC] ").withStyle(ChatFormatting.RED)
            .append(Component.literal(message).withStyle(ChatFormatting.RED)));
    }

    /**
     * Wraps plain text; an empty string gives the blank spacer line used at the top of the help
     * blocks.
     */
    private static void sendMessage(String message) {
        sendMessage(Component.literal(message));
    }

    /**
     * Looks up the client on every call and sends only when a player exists. Otherwise the message
     * is dropped, so a toggle run with no player still changes and saves the config but shows
     * nothing.
     */
    private static void sendMessage(Component message) {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null) {
            ColeredCrosshairPlatform.sendClientMessage(client, message);
        }
    }

    /**
     * Returns null before onInitializeClient has loaded the config; callers must handle that.
     */
    public static ColeredCrosshairConfig getConfig() {
        return config;
    }

    /**
     * Public so other code can persist changes, and a no-op while the config is null. Each command
     * handler here calls it right after changing a field, so every change is written at once.
     */
    public static void saveConfig() {
        if (config != null) {
            config.save();
        }
    }

    /**
     * Falls back to 0xFFFFFF, white in 24-bit RGB, when no config is loaded; otherwise the config
     * works out the colour.
     */
    public static int getColorRgb() {
        if (config == null) {
            return 0xFFFFFF;
        }

        return config.getColorRgb();
    }

    /**
     * False before loading, so the mod counts as off until the config exists.
     */
    public static boolean isEnabled() {
        return config != null && config.enabled;
    }

    /**
     * Before loading, this gives the default context's display name, the same label that GLOBAL
     * mode shows.
     */
    public static String getActiveProfileLabel() {
        if (config == null) {
            return ColeredCrosshairProfileContext.defaultContext().displayName();
        }

        return config.getActiveProfileContext().displayName();
    }

    /**
     * The switch expression over the enum has no default, so a new ProfileMode constant needs a
     * case here or the build fails. Null is handled above because switching on null throws
     * NullPointerException.
     */
    public static String getProfileModeLabel() {
        if (config == null || config.profileMode == null) {
            return "Global";
        }

        return switch (config.profileMode) {
            case GLOBAL -> "Global";
            case CONTEXTUAL -> "Contextual";
        };
    }
}
