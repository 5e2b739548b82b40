/*
 * Keeps a 35-byte settings block in a record store. The constructor opens the store and loads the
 * record whose id equals the record count into ob, then copies it into data, which callers edit.
 * saveState copies data back into ob and appends it as a new record, so each save adds one more
 * record and the next load reads the highest id. An empty store makes the read fail, and the
 * defaults are written and read back instead.
 */
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveData {
	/**
	 * Set by the constructor, so getInstance returns null until one SaveData has been built.
	 */
	static SaveData instance;
	    RecordStore recordStore = null;
	    byte[] data = new byte[35];
	    /**
	     * Holds bytes moving to and from the store; data is the working copy.
	     */
	    byte[] ob = new byte[35];
	    int [] defaults = new int[]{
	    0,0,0,0,1,0,1,1,0,0,0,0,0,
	    0,0,0,0,0,0,0,0,0,0,0,0,0,1,0,1,
	    110,115,120,0,0,0};

	    public SaveData() {
	    	instance = this;
	        try {
	            this.openStore();
	        } catch (Exception err) {
				err.printStackTrace();
 
	        }
	    }

	    private void openStore() throws Exception {
	        try {               
	            this.recordStore = RecordStore.openRecordStore("sdggdgfdgd", true);
	        } catch (RecordStoreNotFoundException ex) {       
	        } catch (RecordStoreException ex) {           
	        }

	        try {               
	            // With no records getNumRecords is 0, and record id 0 raises
	            // InvalidRecordIDException, which takes the defaults branch.
	            this.recordStore.getRecord(this.recordStore.getNumRecords(), this.ob, 0);
	        } catch (ArrayIndexOutOfBoundsException ex) {           
	        } catch (InvalidRecordIDException ex) {           
	            // no record yet: store the defaults
	            for (int i = 0; i < this.data.length; ++i) {
	                // Each default fits in a signed byte, the largest being 120.
	                this.data[i] = (byte) defaults[i];
	            }
	            this.recordStore.addRecord(this.data, 0, this.data.length);
	            this.recordStore.getRecord(this.recordStore.getNumRecords(), this.ob, 0);
	        } catch (RecordStoreNotOpenException ex) {           
	        } catch (RecordStoreException ex) {           
	        }

	        for (int i = 0; i < this.data.length; ++i) {
	            this.data[i] = this.ob[i];
	        }
	    }

		public static SaveData getInstance() {
			return instance;
		}

		/**
		 * Appends rather than overwrites, so the store grows by one record per save.
		 */
		final void saveState() {
	        for (int i = 0; i < this.data.length; ++i) {
	            this.ob[i] = this.data[i];
	        }

	        try {            
	            this.recordStore.addRecord(this.ob, 0, this.ob.length);
	        } catch (RecordStoreFullException ex) {            
	        } catch (RecordStoreNotOpenException ex) {            
	        } catch (RecordStoreException ex) {            
	        }
	    }	
}
