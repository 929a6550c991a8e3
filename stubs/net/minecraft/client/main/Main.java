// Stand-in for Minecraft 26.1's client main: starts the game with its mods, and a console stands in for the window.
// Each line read is one action of the player; after each line the client ticks once.
package net.minecraft.client.main;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;

public final class Main {
    private final Minecraft minecraft;
    private final CommandDispatcher<FabricClientCommandSource> dispatcher;
    private final FabricClientCommandSource source;
    private final GuiGraphicsExtractor hud = new GuiGraphicsExtractor(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, "[hud]");

    private Main(Minecraft minecraft, CommandDispatcher<FabricClientCommandSource> dispatcher) {
        this.minecraft = minecraft;
        this.dispatcher = dispatcher;
        this.source = () -> minecraft;
    }

    public static void main(String[] args) throws Exception {
        // Minecraft reads the game directory from a --gameDir option; this stub takes the first
        // bare argument, else run.
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        FabricLoader loader = FabricLoader.getInstance();
        loader.setGameDir(gameDir);
        Minecraft minecraft = new Minecraft();
        loader.createEntrypoints();
        for (ClientModInitializer initializer : loader.getEntrypoints("client", ClientModInitializer.class)) {
            initializer.onInitializeClient();
        }
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        // Fabric API passes a CommandBuildContext as the second argument; this stub passes null.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);

        System.out.println("[game] started in " + gameDir.toAbsolutePath());
        System.out.println("[game] key mappings: " + keyNames(minecraft));
        System.out.println("[game] client commands: " + dispatcher.getRoot().describeChildren());
        new Main(minecraft, dispatcher).run();
    }

    private void run() throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.strip().equals("quit")) {
            line = line.stripLeading();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                handle(line);
            } catch (RuntimeException e) {
                System.out.println("[game] cannot do '" + line.strip() + "': " + e);
            }
            // The client tick event fires once per console line here, not 20 times a second as in
            // the game.
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(minecraft);
        }
        System.out.println("[game] stopped");
    }

    private void handle(String line) {
        if (line.startsWith("/")) {
            try {
                dispatcher.execute(line.substring(1), source);
            } catch (CommandSyntaxException e) {
                if (minecraft.player != null) {
                    minecraft.player.displayClientMessage(Component.literal(e.getMessage()), false);
                }
            }
            return;
        }
        String[] words = line.strip().split(" +");
        String argument = words.length > 1 ? line.strip().substring(words[0].length()).strip() : "";
        switch (words[0]) {
            case "suggest" -> System.out.println("[suggest] "
                + String.join(", ", dispatcher.getCompletionSuggestions(line.substring(line.indexOf('/') + 1), source)));
            case "key" -> pressKey(argument);
            case "join" -> {
                String name = argument.substring(words[1].length()).strip();
                switch (words[1]) {
                    case "world" -> minecraft.joinWorld(name);
                    case "server" -> minecraft.joinServer(name);
                    default -> throw new IllegalArgumentException("join world <name> or join server <address>");
                }
            }
            case "leave" -> minecraft.disconnect();
            case "look" -> minecraft.hitResult = switch (argument) {
                case "player" -> new EntityHitResult(new Player());
                case "mob" -> new EntityHitResult(new LivingEntity());
                case "object" -> new EntityHitResult(new Entity());
                case "none" -> null;
                default -> throw new IllegalArgumentException("look player|mob|object|none");
            };
            case "player" -> setPlayerState(words[1], "on".equals(words[2]));
            case "health" -> player().health = Float.parseFloat(argument);
            case "charge" -> player().attackStrength = Float.parseFloat(argument);
            case "camera" -> minecraft.options.cameraType = "third".equals(argument) ? CameraType.THIRD_PERSON_BACK : CameraType.FIRST_PERSON;
            // The HUD is drawn only when a hud line is read, not every frame.
            case "hud" -> minecraft.gui.extractRenderState(hud, DeltaTracker.ONE);
            case "modmenu" -> {
                // Mod Menu opens one chosen mod's config screen; this stub opens the screen of
                // every modmenu entrypoint in turn, each given the previous one as its argument,
                // so the last stays open.
                for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
                    minecraft.setScreen(api.getModConfigScreenFactory().create(minecraft.screen));
                }
            }
            case "screen", "click", "type", "slide", "scroll", "esc" -> useScreen(words, argument);
            default -> System.out.println("[game] unknown line; lines: /<command>, suggest /<command>, key <name>, "
                + "join world <name>, join server <address>, leave, look player|mob|object|none, player <state> on|off, "
                + "health <0-20>, charge <0-1>, camera first|third, hud, modmenu, screen, click <n>, type <n> <text>, "
                + "slide <n> <0-1>, scroll <amount>, esc, quit");
        }
    }

    private Player player() {
        if (minecraft.player == null) {
            throw new IllegalStateException("join a world or a server first");
        }
        return minecraft.player;
    }

    private void setPlayerState(String state, boolean on) {
        Player player = player();
        switch (state) {
            case "gliding" -> player.fallFlying = on;
            case "swimming" -> player.swimming = on;
            case "sprinting" -> player.sprinting = on;
            case "sneaking" -> player.shiftKeyDown = on;
            case "fire" -> player.onFire = on;
            case "water" -> player.inWaterOrRain = on;
            case "airborne" -> player.onGround = !on;
            default -> throw new IllegalArgumentException("player gliding|swimming|sprinting|sneaking|fire|water|airborne on|off");
        }
    }

    private void pressKey(String name) {
        for (KeyMapping keyMapping : minecraft.options.keyMappings) {
            if (keyMapping.getName().equals(name)) {
                keyMapping.click();
                return;
            }
        }
        System.out.println("[game] unknown key mapping '" + name + "'; registered: " + keyNames(minecraft));
    }

    private static String keyNames(Minecraft minecraft) {
        return minecraft.options.keyMappings.stream().map(KeyMapping::getName).collect(Collectors.joining(", "));
    }

    private void useScreen(String[] words, String argument) {
        Screen screen = minecraft.screen;
        if (screen == null) {
            System.out.println("[screen] no screen is open");
            return;
        }
        switch (words[0]) {
            case "screen" -> printScreen(screen);
            case "scroll" -> screen.mouseScrolled(screen.width / 2.0, screen.height / 2.0, 0, Double.parseDouble(argument));
            case "esc" -> screen.onClose();
            default -> {
                AbstractWidget widget = screen.children().get(Integer.parseInt(words[1]));
                if (words[0].equals("type")) {
                    screen.setFocused(widget);
                    ((EditBox) widget).typeOver(argument.substring(words[1].length()).strip());
                } else if (!widget.visible || !widget.active) {
                    System.out.println("[screen] widget " + words[1] + " is hidden or inactive");
                } else if (words[0].equals("slide")) {
                    double position = Double.parseDouble(words[2]);
                    ((AbstractSliderButton) widget).onClick(widget.getX() + position * widget.getWidth(), widget.getY());
                } else {
                    widget.onClick(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
                }
            }
        }
    }

    private static void printScreen(Screen screen) {
        screen.extractRenderState(new GuiGraphicsExtractor(screen.width, screen.height, "[screen]"), 0, 0, 0.0F);
        List<AbstractWidget> widgets = screen.children();
        for (int i = 0; i < widgets.size(); i++) {
            AbstractWidget widget = widgets.get(i);
            StringBuilder line = new StringBuilder("[screen] widget " + i + " ");
            String kind = widget instanceof Button ? "Button" : widget instanceof EditBox ? "EditBox" : "Slider";
            line.append(kind).append(" \"").append(widget.getMessage().getString()).append('"');
            if (widget instanceof EditBox box) {
                line.append(" value \"").append(box.getValue()).append('"').append(box.isEditable() ? " editable" : " locked");
            } else if (widget instanceof AbstractSliderButton slider) {
                line.append(String.format(" value %.2f", slider.getValue()));
            }
            line.append(String.format(" at %d,%d size %dx%d", widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight()));
            line.append(widget.visible ? " visible" : " hidden").append(widget.active ? " active" : " inactive");
            System.out.println(line);
        }
    }
}
