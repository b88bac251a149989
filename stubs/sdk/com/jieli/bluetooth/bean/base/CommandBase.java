// Stand-in for the JieLi RCSP Bluetooth SDK (no registry serves it): an RCSP command (op code, type, status).
package com.jieli.bluetooth.bean.base;

public class CommandBase {
    /** type: 0 no response expected, 1 notification, 2 response expected, 3 response with data */
    private final int id;
    private final int type;
    private int status;

    public CommandBase(int id, int type) {
        this.id = id;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
