// Stand-in for Minecraft: a network connection as a netty handler (for an embedded channel) that sends nothing.
package net.minecraft.network;

import io.netty.channel.ChannelInboundHandlerAdapter;

import net.minecraft.network.protocol.PacketFlow;

public class Connection extends ChannelInboundHandlerAdapter {
    public Connection(PacketFlow receiving) {
    }
}
