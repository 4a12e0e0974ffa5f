package op;

import com.cycling74.max.Atom;
import com.cycling74.max.Executable;
import com.cycling74.max.MaxObject;
import com.cycling74.max.MaxSystem;
import com.cycling74.msp.MSPBuffer;

/**
 * Copy between two buffers.
 * <p>
 * There are different methods triggered from different messages.
 * Start and end points of the copy are given in milliseconds and converted with the samplerate, which can be set with the "samplerate" argument or the "setsamplerate" method. <br/>
 * <i>from</i> : name of the first buffer to copy from. <br/>
 * <i>to</i> : name of the second buffer to copy to. The buffer is resized. <br/>
 * <i>scheduler</i> : scheduling policy. 0 runs the copy in the deferred low thread; 1 runs it in the calling thread. <br/>
 * <p>
 * A bang is sent out of the first outlet when a copy is done.
 */
//-------------------------------
public class buffercopy extends MaxObject{
	//-------------------------------
	//attributes
	String frombufname = "a";
	String tobufname = "c";
	String keyword = null;
	int scheduler = 1;
	/**
	 * Samples per millisecond, used to turn millisecond start and end points into frames.
	 */
	double samplerate = 44.1;
	/**
	 * When false, every copy and channelcopy message does nothing.
	 */
	boolean enabled = true;
	
	//-------------------------------
	//Constructeur
	//-------------------------------
	public buffercopy(Atom args[]) {
		declareIO(1, 1);
		// No info outlet, so outlet 0 is the only outlet and carries the bang.
		createInfoOutlet(false);		
		
		//parsing arguments
		if(args.length>0){
			// Stops one short of the end so args[i+1] always exists; a keyword given as the last
			// argument is ignored, and values are tested as keywords too.
			for(int i=0;i<args.length-1;i++) {
	    		keyword = args[i].toString();
	    		
	    		if (keyword.equals("from")){
	    			frombufname = args[i+1].toString();
	    		}
	    		else if (keyword.equals("to")){
	    			tobufname = args[i+1].toString();
	    		}
	    		else if (keyword.equals("scheduler")){
	    			if(args[i+1].toInt()!=0 && args[i+1].toInt()!=1){
	    				enabled=false;
	    				error("op.buffercopy error: scheduler method only takes \'1\' or \'0\'");
	    			}
	    				else{scheduler(args[i+1].toInt());}
	    			
	    		}
	    		else if (keyword.equals("samplerate")){
	    			// The argument is in Hz and is kept as samples per millisecond: 48000 becomes
	    			// 48.0.
	    			samplerate = args[i+1].toDouble()/1000.0;

	    		}
	    	}
			// Checked once, after all arguments; enabled is never set back to true, so equal names
			// here disable every copy message for the object's life.
			if(frombufname.equals(tobufname)){
				enabled=false;
				error("op.buffercopy: buffers should not have the names");
			};
		}
		
		
	};
	
	
	//-------------------------------
	//-------------------------------
	/**
	 * name of the first buffer to copy from.
	 */	
	//-------------------------------
	public void from(String b) {		
		// A name equal to the current destination is rejected and the old source name is kept.
		if (b.equals(tobufname)){
			error("op.buffercopy: buffers should not have the names");
		}
		else{frombufname = b;}
	}

	//-------------------------------
	//-------------------------------
	/**
	 * name of the second buffer to copy to  The buffer is resized.
	 */	
	//-------------------------------
	public void to(String b) {		
		// A name equal to the current source is rejected and the old destination name is kept.
		if (b.equals(frombufname)){
			error("op.buffercopy: buffers should not have the names");
		}
		else{tobufname = b;}
	}
	
	
	//-------------------------------
	//-------------------------------
	/**
	 * scheduling policy. 0 runs the copy in the deferred low thread; 1 runs it in the calling thread.
	 */	
	//-------------------------------
	public void scheduler(int s) {
		// Any other value leaves the current policy unchanged.
		if (s==1||s==0){
			scheduler = s;
		}
		else{
			error("op.buffercopy error: scheduler method only takes \'1\' or \'0\'");
		}
		
	}
	
	//-------------------------------
	//-------------------------------
	/**
	 * set the samplerate to use
	 */	
	//-------------------------------
	public void setsamplerate(long s) {
		samplerate = s/1000.0;
	}
	
	//-------------------------------
	//-------------------------------
	/**
	 * copy from start..end to buffer beg..0
	 */	
	//-------------------------------
	public void copy(long ss, long ee) { 
		//debug
		post(samplerate+"");
		if(enabled){
			
			if(scheduler==0){ 
			
				// The copy runs later on the low-priority thread; buffer names are read when it
				// executes, not when it is queued, and the bang comes from that thread.
				MaxSystem.deferLow(new Executable() {
					public void execute() {
						
							// abs makes a reversed start and end give the same length; equal
							// points report an error instead.
							long length = Math.abs(ee-ss);
							
							if(length!=0){
								
								int nmF = MSPBuffer.getChannels(frombufname);
								int nmT = MSPBuffer.getChannels(tobufname);
								// Frame count times channel count: 100 ms at 44.1 with 2 channels
								// gives 4410 * 2 = 8820.
								long l = (long)(length*samplerate)*nmF;
			
								
								
								//check les points
								if(nmF==nmT){
									
									// A source size of -1 skips the copy, but the bang below is
									// still sent.
									if(MSPBuffer.getSize(frombufname)!= -1){
										// MSPBuffer channels are 1-based, so the loop runs 1..nmF.
										for(int i = 1; i<nmF+1; i++){ MSPBuffer.setSize(tobufname, i, l); }
										// The start offset is ss in samples: 500 ms at 44.1 reads
										// from 22050.
										for(int i = 1; i<nmF+1; i++){MSPBuffer.poke(tobufname, i, 0, MSPBuffer.peek(frombufname, i, (long)(ss*samplerate), l));}
									}
									outlet(0, "bang");
								}
								else if(nmF == 0 || nmT ==0 ){error("op.buffercopy: buffers should be given a size");}
								else{error("op.buffercopy: buffers should have the same number of channels. Use 'copychannel'");}
								
								
								
							}
							else{ error("op.buffercopy: nothing to copy; wrong start and end dates");}
						}
				});
			}
			else{
				
				long length = Math.abs(ee-ss);
				
				if(length!=0){
					
					int nmF = MSPBuffer.getChannels(frombufname);
					int nmT = MSPBuffer.getChannels(tobufname);
					long l = (long)(length*samplerate)*nmF;

					
					
					//check les points
					if(nmF==nmT){
						
						if(MSPBuffer.getSize(frombufname)!= -1){
							for(int i = 1; i<nmF+1; i++){ MSPBuffer.setSize(tobufname, i, l); }
							for(int i = 1; i<nmF+1; i++){MSPBuffer.poke(tobufname, i, 0, MSPBuffer.peek(frombufname, i, (long)(ss*samplerate), l));}
						}
						outlet(0, "bang");
					}
					else if(nmF == 0 || nmT ==0 ){error("op.buffercopy: buffers should be given a size");}
					else{error("op.buffercopy: buffers should have the same number of channels. Use 'copychannel'");}
					
					
					
				}
				else{ error("op.buffercopy: nothing to copy; wrong start and end dates");}
				
			}
		}
	}
	//-------------------------------
	//-------------------------------
	/**
	 * copy the whole first buffer into the second one
	 */	
	//-------------------------------
	public void copy() { 
		if(enabled){
			
			if(scheduler==0){ 
			
				MaxSystem.deferLow(new Executable() {
					public void execute() {
						
							
							int nmF = MSPBuffer.getChannels(frombufname);
							int nmT = MSPBuffer.getChannels(tobufname);

							
							
							//check les points
							if(nmF==nmT){
								//sizeInSamples renvoie a -1 si les buffers sont vides
								if(MSPBuffer.getSize(frombufname)!= -1){
									// getSize is divided by the channel count to get frames per
									// channel, e.g. 88200 / 2 = 44100.
									long l = MSPBuffer.getSize(frombufname)/nmF;
									// The destination gets the source's full getSize, l * nmF.
									for(int i = 1; i<nmF+1; i++){ MSPBuffer.setSize(tobufname, i, l*nmF); }
									for(int i = 1; i<nmF+1; i++){MSPBuffer.poke(tobufname, i, 0, MSPBuffer.peek(frombufname, i, 0, l));}
								}
								outlet(0, "bang");
							}
							else if(nmF == 0 || nmT ==0 ){error("op.buffercopy: buffers should be given a size");}
							else{error("op.buffercopy: buffers should have the same number of channels");}
							
							
							
							
						}
				});
			}
			else{
				
				
				int nmF = MSPBuffer.getChannels(frombufname);
				int nmT = MSPBuffer.getChannels(tobufname);

				
				
				//check les points
				if(nmF==nmT){
					//sizeInSamples renvoie a -1 si les buffers sont vides
					if(MSPBuffer.getSize(frombufname)!= -1){
						long l = MSPBuffer.getSize(frombufname)/nmF;
						for(int i = 1; i<nmF+1; i++){ MSPBuffer.setSize(tobufname, i, l*nmF); }
						for(int i = 1; i<nmF+1; i++){MSPBuffer.poke(tobufname, i, 0, MSPBuffer.peek(frombufname, i, 0, l));}
					}
					outlet(0, "bang");
				}
				else if(nmF == 0 || nmT ==0 ){error("op.buffercopy: buffers should be given a size");}
				else{error("op.buffercopy: buffers should have the same number of channels");}
				
				
				
				
			}
		}
	}
	
	//-------------------------------
	//-------------------------------
	/**
	 * copy from channel and create a channel. The buffers are worked on at their length.
	 */	
	//-------------------------------
	public void channelcopy(int chn1, int chn2) {
		if(enabled){
			
			if(scheduler==0){ 
			
				MaxSystem.deferLow(new Executable() {
					public void execute() {
						
							
							int nmF = MSPBuffer.getChannels(frombufname);
							int nmT = MSPBuffer.getChannels(tobufname);
		
							
							
							//check si le channel existe
							if(chn1<nmF && chn2<nmT){
								//sizeInSamples renvoie a -1 si les buffers sont vides
								if(MSPBuffer.getSize(frombufname)!= -1){
									long l = MSPBuffer.getSize(frombufname)/nmF;
									// Channel arguments are 0-based and shifted by one for
									// MSPBuffer.
									MSPBuffer.setSize(tobufname, chn2+1, l*nmT);
									MSPBuffer.poke(tobufname, chn2+1, 0, MSPBuffer.peek(frombufname, chn1+1, 0, l));
								}
								outlet(0, "bang");
							}
							else if(nmF == 0 || nmT ==0 ){error("op.buffercopy: buffers should be given a size");}
							else{error("op.buffercopy: buffers do not have enough channels");}
							
							
							
							
						}
				});
			}
			else{
				
				
				int nmF = MSPBuffer.getChannels(frombufname);
				int nmT = MSPBuffer.getChannels(tobufname);

				
				
				//check si le channel existe
				if(chn1<nmF && chn2<nmT){
					//sizeInSamples renvoie a -1 si les buffers sont vides
					if(MSPBuffer.getSize(frombufname)!= -1){
						long l = MSPBuffer.getSize(frombufname)/nmF;
						MSPBuffer.setSize(tobufname, chn2+1, l*nmT);
						MSPBuffer.poke(tobufname, chn2+1, 0, MSPBuffer.peek(frombufname, chn1+1, 0, l));
					}
					outlet(0, "bang");
				}
				else if(nmF == 0 || nmT ==0 ){error("op.buffercopy: buffers should be given a size");}
				else{error("op.buffercopy: buffers do not have enough channels");}
				
				
				
				
			}
		}
	}
	
	//-------------------------------
	//-------------------------------
	/**
	 * copy a range from channel and create a channel. The buffers are worked on at their length.
	 */	
	//-------------------------------
	public void channelcopy(int chn1, int chn2, long ss, long ee) {
		if(enabled){
			
			if(scheduler==0){ 
			
				MaxSystem.deferLow(new Executable() {
					public void execute() {
						
							long length = Math.abs(ee-ss);
							long l = (long)(length*samplerate);
							
							if(l!=0){
							
								int nmF = MSPBuffer.getChannels(frombufname);
								int nmT = MSPBuffer.getChannels(tobufname);
								
								
								//check si le channel existe
								if(chn1<nmF && chn2<nmT){
									//sizeInSamples renvoie a -1 si les buffers sont vides
									if(MSPBuffer.getSize(frombufname)!= -1){
										MSPBuffer.setSize(tobufname, chn2+1, l*nmT);
										MSPBuffer.poke(tobufname, chn2+1, 0, MSPBuffer.peek(frombufname, chn1+1, (long)(ss*samplerate), l));
									}
									outlet(0, "bang");
								}
								else if(nmF == 0 || nmT ==0 ){error("op.buffercopy: buffers should be given a size");}
								else{error("op.buffercopy: buffers do not have enough channels");}
								
								
							}
							else{ error("op.buffercopy: nothing to copy; wrong start and end dates");}
							
							
						}
				});
			}
			else{
				
				long length = Math.abs(ee-ss);
				long l = (long)(length*samplerate);
				if(l!=0){
				
					int nmF = MSPBuffer.getChannels(frombufname);
					int nmT = MSPBuffer.getChannels(tobufname);
					
					
					//check si le channel existe
					if(chn1<nmF && chn2<nmT){
						//sizeInSamples renvoie a -1 si les buffers sont vides
						if(MSPBuffer.getSize(frombufname)!= -1){
							MSPBuffer.setSize(tobufname, chn2+1, l*nmT);
							MSPBuffer.poke(tobufname, chn2+1, 0, MSPBuffer.peek(frombufname, chn1+1, (long)(ss*samplerate), l));
						}
						outlet(0, "bang");
					}
					else if(nmF == 0 || nmT ==0 ){error("op.buffercopy: buffers should be given a size");}
					else{error("op.buffercopy: buffers do not have enough channels");}
					
					
				}
				else{ error("op.buffercopy: nothing to copy; wrong start and end dates");}
				
				
			}
		}
	}
	
}
