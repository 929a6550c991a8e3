// Stand-in for Minecraft 26.1's Minecraft client: the player, what it looks at, the world or server joined and the open screen.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;

    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public Player player;
    public HitResult hitResult;
    public Screen screen;
    private IntegratedServer singleplayerServer;
    private ClientPacketListener connection;
    private ServerData currentServer;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    /**
     * Minecraft calls removed() on the old screen and opens the title screen for null outside a
     * world; this stub only stores the screen and inits it at the fixed 427 by 240.
     */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    public void joinWorld(String levelName) {
        disconnect();
        singleplayerServer = new IntegratedServer(new WorldData(levelName));
        connection = new ClientPacketListener();
        player = new Player();
    }

    public void joinServer(String address) {
        disconnect();
        currentServer = new ServerData(address);
        connection = new ClientPacketListener();
        player = new Player();
    }

    public void disconnect() {
        singleplayerServer = null;
        currentServer = null;
        connection = null;
        player = null;
        hitResult = null;
    }
}
