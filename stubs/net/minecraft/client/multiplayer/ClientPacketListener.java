// Stand-in for Minecraft 26.1's ClientPacketListener: present while the client is connected to a game.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
