package com.soldanix.socket.stable;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * TCP transport for LxSocket. Each instance holds at most one Socket, and a new one is opened only
 * while the field is null.
 */
public class TcpSocket extends LxSocket
{
    
    private static final String TAG = "TcpSocket";
    String server;
    int port;
    
    private volatile boolean isReleased = false;
    
    private Socket socket = null;
    
    
    public TcpSocket()
    {
        
    }
    
    @Override
    public void connect(String server, int port)
    {
        this.server = server;
        this.port = port;
        // A repeat connect while a socket exists only overwrites server and port. It opens nothing
        // and fires no connect callback.
        if (socket == null)
        {
            try
            {
                socket = new Socket(server, port);
                isReleased = false;
                // The receive thread is started before listeners hear of the connection, so
                // reading is already running when onConnect fires.
                startReceiveThread();
                notifyUserOnConnect(true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                notifyUserOnConnect(false);
            }
            
        }
    }
    
    @Override
    public void close()
    {
        // Set first, so the receive thread, woken by the close, does not report a peer disconnect.
        isReleased = true;
        if (socket != null)
        {
            try
            {
                OutputStream os = socket.getOutputStream();
                if (os != null)
                {
                    os.close();
                }
                socket.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            socket = null;
        }
        // The user-disconnect callback fires even when no socket was open.
        notifyUserOnDisconect(DisconnectReason.DISCONNECT_PY_USER);
    }
    
    @Override
    public void send(byte[] buf)
    {
        if (socket == null)
        {
            notifyUserOnSendFail(SendFailReason.SOCKET_NOT_CONNECTED, buf);
            Log.w(TAG, "Send error: socket = null.");
            return;
        }
        if (socket.isClosed())
        {
            notifyUserOnSendFail(SendFailReason.SOCKET_CLOSED, buf);
            return;
        }
        
        try
        {
            socket.getOutputStream().write(buf, 0, buf.length);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            notifyUserOnSendFail(SendFailReason.UNKNOW_ERROR, buf);
        }
        
        return;
    }
    
    @Override
    public boolean isConnected()
    {
        if (socket == null)
        {
            return false;
        }
        return socket.isConnected();
    }
    
    /**
     * Returns the byte count from the stream, or -1 on IOException. It requires an open socket.
     */
    protected int recv(byte[] buf, int offset, int size)
    {
        
        try
        {
            return socket.getInputStream().read(buf, offset, size);
        }
        catch (IOException e)
        {
            return -1;
        }
    }
    
    @Override
    public void send(byte[] buf, String server, int port)
    {
        
    }
    
    private void startReceiveThread()
    {
        // A finished thread cannot start again, so each opened socket gets a thread of its own.
        new Thread(recvRunnable).start();
    }
    
    private final Runnable recvRunnable = new Runnable()
    {
        public void run()
        {
            
            // postion counts bytes kept at the front of buf, and each read appends after them. For
            // example, 4 kept bytes plus 6 read passes a length of 10. The callback's return value
            // becomes the next offset.
            int postion = 0;
            byte[] buf = new byte[BUFFER_SIZE];
            int recvLen = 0;
            // Each thread reads only the socket it was started for; a later connect's socket has
            // a thread of its own.
            final Socket mine = socket;
            while (socket == mine && socket != null && socket.isConnected() && (!socket.isInputShutdown()) && (!isReleased))
            {
                try
                {
                    // read errors end the loop instead of being swallowed
                    recvLen = socket.getInputStream().read(buf, postion, buf.length - postion);
                    if (recvLen > 0)
                    {
                        postion = notifyUserOnreceive(buf, postion + recvLen, server, port);
                    }
                    else if (recvLen < 0)
                    {
                        // end of stream: the peer closed the connection
                        break;
                    }
                    else
                    {
                        // A count of zero waits 10 ms before the loop conditions are checked
                        // again.
                        Thread.sleep(10);
                    }
                }
                catch (IndexOutOfBoundsException e)
                {
                    e.printStackTrace();
                    break;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    break;
                }
            }
            // close() sets isReleased, so a user close reports only DISCONNECT_PY_USER and not a
            // peer disconnect as well, nor does a thread whose socket a later connect replaced.
            if (!isReleased && socket == mine)
            {
                notifyUserOnDisconect(DisconnectReason.DISCONNECT_BY_PEER);
            }
        }
    };
    
}
