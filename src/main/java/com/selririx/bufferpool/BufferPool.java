/*
 * Singleton pool of direct ByteBuffers handed out as BufferSlots by integer id. acquire takes the
 * first id on the free list and returns the slot carrying that id, and release appends an id back.
 * Every method locks the pool, and the free list is the only record of which slots are out.
 */
package com.selririx.bufferpool;

import com.selririx.sdk.Logger2;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class BufferPool {

	private static BufferPool instance = null;
	
	private ArrayList<BufferSlot> slots = new ArrayList<BufferSlot>();

	private ArrayList<Integer> freeIds = new ArrayList<Integer>();
	
    private BufferPool(){
    	
    	// Builds one slot of Globals.bitmapSize bytes; its id field defaults to 0, matching the
    	// free id added beside it.
    	for(int index = 0; index <= 0; index++){
    		ByteBuffer buffer = ByteBuffer.allocateDirect(Globals.bitmapSize);
    		slots.add(new BufferSlot(buffer));
    		freeIds.add(0);
    	}
    }
    
    public static synchronized BufferPool getInstance(){
    	
      if(instance == null) {
         instance = new BufferPool();
      }
      return instance;
    }
    
    /*
     * Acquire a Buffer and it's associated Id back
     * Caller MUST call Acquire/Release
     */
    public synchronized BufferSlot acquire(){
    	
    	BufferSlot slot = null;
    	
    	// Returns null when no id is free; an id released twice is listed twice and can be handed
    	// out twice.
    	if(freeIds.size() > 0){
    		
    		Integer bufferId = freeIds.remove(0);
    		
    		for(int index = 0; index < slots.size(); index++){
    			if(slots.get(index).id == bufferId){
    				slot = slots.get(index);
    				break;
    			}
    		}
    		
    		Logger2.logError("Allocating ByteBuffer " + bufferId);
    	}
    	
    	return slot;
    }	
    
    /*
     * Must be called by the
     * caller of acquire
     */
    public synchronized void release(int bufferId){
    	
    	Logger2.assertCondition(bufferId <=0 , "FIXME:: Invalid Buffer Id " + bufferId);
    	freeIds.add(bufferId);
    	Logger2.logError("Releasing ByteBuffer " + bufferId);
    }
    
    public synchronized void clearInstance(){
    	// Takes the class lock that static synchronized getInstance uses, so the next getInstance
    	// call builds a fresh pool.
    	synchronized (BufferPool.class) {
    		instance = null;
    	}
    }
    
    public final class BufferSlot{
    	
    	public int id = 0;
    	
    	public ByteBuffer buffer;
    	
    	/*
    	 * Only Buffer Pool can create
    	 */
    	BufferSlot(ByteBuffer buffer){
    		
    		this.buffer = buffer;
    	}
    }
}
