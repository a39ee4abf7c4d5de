/*
 * Gives the socket interface a UDP form: connect binds a local DatagramSocket and starts a thread
 * that hands each received datagram, with its sender's host and port, to
 * onSocketReceiveEventListener. Sends go to a given host and port, or to the ones saved by
 * connect. The socket field is shared by the caller's thread and the receive thread; close sets
 * isReleased and then closes the socket, which ends the loop. A send before connect fails inside
 * send's catch and is reported as SOCKET_NOT_CONNECTED.
 */
package com.soldanix.socket.stable;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class UdpSocket extends LxSocket
{
    /**
     * Null before connect and after close; while it is set, a further connect reports failure
     * instead of binding again.
     */
    private DatagramSocket socket;
    
    /**
     * Volatile so the receive thread sees the write made by close; the receive loop runs only
     * while this is false.
     */
    private volatile boolean isReleased = false;
    
    private String address;
    
    /**
     * srcPort is the local bind port: 0 until UdpSocket(int) gives one or connect copies the
     * destination port. desPort is the target that send(byte[]) uses.
     */
    private int desPort, srcPort = 0;
    
    
    public UdpSocket()
    {
        
    }
    
    public UdpSocket(int srcPort)
    {
        this.srcPort = srcPort;
    }
    
    @Override
    public void connect(String address, int port)
    {
        if (socket == null)
        {
            try
            {
                this.address = address;
                desPort = port;
                // Without a port given to UdpSocket(int), the local bind uses the destination port.
                if (srcPort == 0)
                {
                    // Once copied, srcPort stays set: connect("h", 5000), close, then connect("h",
                    // 6000) binds 5000 again.
                    this.srcPort = port;
                }
                // Binds the wildcard address on srcPort; a port already in use throws a
                // SocketException, which reports a failed connect.
                socket = new DatagramSocket(srcPort);
                isReleased = false;
                
                Thread receiveThread = new Thread(receiveRunnable);
                receiveThread.start();
                
                notifyUserOnConnect(true);
            }
            catch (SocketException e)
            {
                e.printStackTrace();
                notifyUserOnConnect(false);
            }
        }
        else
        {
            // An open socket is left as it is, and the call still reports failure.
            notifyUserOnConnect(false);
        }
        
    }
    
    @Override
    public void send(byte[] buf, String server, int port)
    {
        try
        {
            // A failed lookup, like a null socket, lands in the catch below and is reported as
            // SOCKET_NOT_CONNECTED whatever the cause.
            InetAddress address = InetAddress.getByName(server);
            DatagramPacket pack = new DatagramPacket(buf, buf.length, address, port);
            socket.send(pack);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            notifyUserOnSendFail(SendFailReason.SOCKET_NOT_CONNECTED, buf);
        }
    }
    
    @Override
    public void send(byte[] buf)
    {
        send(buf, address, desPort);
    }
    
    @Override
    public void close()
    {
        // Set first, so the receive thread, woken by the close, ends instead of receiving again.
        isReleased = true;
        if (socket != null)
        {
            socket.close();
            socket = null;
        }
        // Fires even when no socket was open.
        notifyUserOnDisconect(DisconnectReason.DISCONNECT_PY_USER);
    }
    
    @Override
    public boolean isConnected()
    {
        if (socket == null)
        {
            return false;
        }
        // The socket is bound, not connected: it is open until closed.
        return !socket.isClosed();
    }
    
    private Runnable receiveRunnable = new Runnable()
    {
        public void run()
        {
            // One buffer serves every datagram, so the next receive overwrites the bytes the
            // listener was given.
            byte[] packet = new byte[BUFFER_SIZE];
            
            while (!isReleased)
            {
                DatagramPacket pack = new DatagramPacket(packet, packet.length);
                try
                {
                    // Blocks until a datagram arrives; one longer than BUFFER_SIZE is cut to that
                    // length.
                    socket.receive(pack);
                    onSocketReceiveEventListener.onReceive(pack.getData(), pack.getLength(), pack.getAddress()
                        .getHostAddress(), pack.getPort());
                }
                catch (Exception e)
                {
                    // Every error, including the one the close causes, is logged and the loop goes
                    // round again; only isReleased ends it.
                    e.printStackTrace();
                }
            }
            
        }
    };
    
}
