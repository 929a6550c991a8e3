/*
 * Static helpers route key-mapping registration, client-command node building, the Mod Menu config
 * screen factory, opening the config screen and chat output to the game and library calls that do
 * them.
 */
package com.solraro.coleredcrosshair;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** What differs between Minecraft versions, kept behind one seam. */
public final class ColeredCrosshairPlatform {
    private ColeredCrosshairPlatform() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        return KeyMappingHelper.registerKeyMapping(keyMapping);
    }

    public static ConfigScreenFactory<?> createConfigScreenFactory() {
        // create(parent) passes its screen straight to the config screen's constructor.
        return ColeredCrosshairConfigScreen::new;
    }

    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<FabricClientCommandSource, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static void openConfigScreen() {
        Minecraft client = Minecraft.getInstance();
        // Whatever screen is open now, or null, goes to the new screen's constructor.
        client.setScreen(new ColeredCrosshairConfigScreen(client.screen));
    }

    public static void sendClientMessage(Minecraft client, Component message) {
        // false shows the message in chat, not above the hotbar; client.player must already exist.
        client.player.displayClientMessage(message, false);
    }
}
