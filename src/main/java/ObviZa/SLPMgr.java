/*
 * Produces the net.slp.interfaces setting as one line listing IP addresses separated by commas.
 * The instance method gets interface descriptors from IFUtils and prints the line to standard
 * output, while the two static overloads write the same format into a named file from descriptors
 * or plain address strings. main runs the standard-output variant.
 */
package ObviZa;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

//************************************************************
//
//               class SLPMgr
//
//************************************************************
/**
 * Write the SLP interfaces configuration...
 */
public class SLPMgr {
	//-----------------------------------------------------------------
	//  Data Members
	//-----------------------------------------------------------------
	// IF utility
	private IFUtils CBIFUtils = new IFUtils();
	private NetworkIFDescr[] _networkIFs = null;

	//-----------------------------------------------------------------
	//  Methods
	//-----------------------------------------------------------------
	/**
	 * print the SLP interfaces line to standard output
	 */
	public void writeSLPConfFile () {
		// The lookup result is kept in the field, replacing any earlier one.
		_networkIFs = CBIFUtils.getNetworkInfo();
		
		System.out.print("net.slp.interfaces=");
		// With no interfaces only the key is printed, with no line end, since print rather than
		// println is used.
		if ((_networkIFs != null) && (_networkIFs.length > 0)) {
			// Every address but the last gets a trailing comma and the last ends the line, so
			// three interfaces give "a,b,c".
			for(int i = 0; i < _networkIFs.length - 1; i++) {
				System.out.print(_networkIFs[i].ipAddr + ",");
			}		
			System.out.println(_networkIFs[_networkIFs.length - 1].ipAddr);				
		}
	}
	//-----------------------------------------------------------------
	/**
	 * write the file <filename>
	 */
	public static void writeSLPConfFile (String fileName, NetworkIFDescr[] netW) {		
		// The file is created or overwritten and closed when the try ends; no line end is written
		// after the list.
		try (FileOutputStream SLPConfFile = new FileOutputStream(fileName)) {
		  SLPConfFile.write("net.slp.interfaces=".getBytes());
		  if ((netW != null) && (netW.length > 0))
		  {
		  	for(int i = 0; i < netW.length; i++) {
		  		SLPConfFile.write(netW[i].ipAddr.getBytes());
				// A comma goes only between entries, so a single address is written with none.
				if(i < netW.length - 1)
				  SLPConfFile.write(",".getBytes());
		  		
		  	}
		  }
		}catch (FileNotFoundException FNFE) {
		  FNFE.printStackTrace();
		}catch (IOException IOE) {
		  IOE.printStackTrace();
		}
	}	
	//-----------------------------------------------------------------
	/**
	 * write the file <filename>
	 */
	public static void writeSLPConfFile (String fileName, String[] netW) {		
		// Same output as the descriptor overload, but each string is written as given.
		try (FileOutputStream SLPConfFile = new FileOutputStream(fileName)) {
		  SLPConfFile.write("net.slp.interfaces=".getBytes());
		  if ((netW != null) && (netW.length > 0))
		  {
			for(int i = 0; i < netW.length; i++) {
				SLPConfFile.write(netW[i].getBytes());
				if(i < netW.length - 1)
					SLPConfFile.write(",".getBytes());
		  	}
		  }
		}catch (FileNotFoundException FNFE) {
		  FNFE.printStackTrace();
		}catch (IOException IOE) {
		  IOE.printStackTrace();
		}
	}	
	//-----------------------------------------------------------------
	/**
	 * main method
	 */		
	public static void main(String[] argv) {
		SLPMgr slpMgr = new SLPMgr();
		slpMgr.writeSLPConfFile();
	}
}
