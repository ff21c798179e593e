/*
 * Holds a status code and text read from JSON under the key status.
 */
package dk.telrevel.affaldsportal2.renoweb.pojos;

import com.google.gson.annotations.SerializedName;

public class StatusReport {

	@SerializedName("status")
	public Statusclass status;

	public void setStatus(Statusclass status) {
		this.status = status;
	}

	public static class Statusclass {

		public int StatusCode;
		public String StatusText;

		@Override
		public String toString() {
			// Prints the text, a space, then the code; an unset entry prints "null 0".
			return StatusText + " " + StatusCode;
		}

	}

}
