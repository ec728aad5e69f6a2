package threads;

import data.ImageEntry;

import ralviLix.CareTaker;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public class CRCworker extends Thread {
	
	Queue q;
	CareTaker proc=null;
		public CRCworker(Queue q,CareTaker proc){
			this.q=q;
			this.proc=proc;
		}
		 /**
		  * Runs until interrupted and blocks on the queue for each entry.
		  */
		 public void run(){
			 try{
				 while (true){
					 ImageEntry p=q.getWork();
					 
					 // A CRC of -1 means not computed yet; missing files are skipped.
					 if (p.getCrc()==-1&&new File(p.getPath()).exists()){
						 Checksum checksum = new CRC32();
					    // Inputstream erzeugen
					    // The file is closed at the end of the block, after an error too.
					    try (BufferedInputStream is = new BufferedInputStream(new FileInputStream(p.getPath()))) {
					    // Puffer für 1024 Bytes
					    byte[] bytes = new byte[1024];
					    int len = 0;
					    // Datei lesen + Checksumme aktualisieren
					    while((len = is.read(bytes)) >= 0) {
					      checksum.update(bytes, 0, len);
					    }
					    // Only a file read to its end gets its checksum; after an error the CRC stays -1.
					    p.setCrc(checksum.getValue());
					    } catch(IOException e) {
					    	e.printStackTrace();
					    }
					 }
					 // Reported for every entry taken, whether or not a checksum was computed.
					 proc.crcReady(p);
				 }
			 }catch(InterruptedException e) {
				 System.err.println("Problem in CRCworker:"+e);
			 }
		 }
}
