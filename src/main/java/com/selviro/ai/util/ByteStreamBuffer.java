package com.selviro.ai.util;

/**
 * Fixed-size ring buffer. len counts the stored bytes, and wptr and rptr wrap to 0 at size. put
 * and get move all requested bytes or none.
 */
public class ByteStreamBuffer{

    private final byte[] buffer;
    private final int  size;
    private  int len = 0;
    private int wptr = 0; // write pointer
    private int rptr = 0; // read pointer

    public ByteStreamBuffer(int size){
        this.size = size;
        buffer = new byte[size];
    }

    public synchronized boolean put(byte[] b, int len){

        if(b == null || len > b.length){
            return false;
        }

        if((this.len + len) > this.size)
            return false;

        // A write that crosses the array end is split in two. With size 8, wptr 6 and len 5, 2
        // bytes go to 6..7 and 3 go to 0..2, leaving wptr at 3.
        int part1 = Math.min((this.size - this.wptr),len);
        int part2 = len - part1;

        if(part1 > 0)
            System.arraycopy(b,0,this.buffer,this.wptr,part1);

        if(part2 > 0){
            System.arraycopy(b,part1,this.buffer,0,part2);
            this.wptr = part2;
        }else{
            this.wptr += part1;
            if(this.wptr == this.size){
                this.wptr = 0;
            }

        }

        this.len += len;
        return true;
    }

   public synchronized boolean get(byte[] dst,int len){
        if(dst == null || len  > dst.length)
            return false;

        if(this.len < len)
            return false;

        int part1 = Math.min((this.size - this.rptr), len);
        int part2 = len - part1;

        if(part1 > 0)
            System.arraycopy(this.buffer,this.rptr,dst,0, part1);

        if(part2 > 0){
            System.arraycopy(this.buffer, 0,dst, part1, part2);
            this.rptr = part2;
        }else{
            this.rptr += part1;
            if(this.rptr == this.size){
                this.rptr = 0;
            }
        }
        this.len -= len;
        return true;
   }

    public synchronized int length(){
        return len;
    }

    public synchronized int remaining(){
        return size - len;
    }

    /**
     * Old bytes stay in the array but can no longer be read.
     */
    public synchronized void clear(){
        this.len = 0;
        this.wptr = 0;
        this.rptr = 0;
    }
}
