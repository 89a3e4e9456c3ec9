/*
 * Base for API responses bound from a "message" XML root, with type, msg_tag and msgnum as
 * attributes and optional status, error, URL and text elements; unknown content is ignored because
 * strict is false. The constructor stamps __lastUpdated with the creation time as a formatted
 * string, and subclasses override validate.
 */
package hk.com.lanberel.xml.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class XMLApiResponseMessage {
	@Attribute(required = false)
	public String type;

	@Attribute(required = false)
	public String msg_tag;

	@Attribute(required = false)
	public String msgnum;

	@Element(required = false)
	public String status;

	@Element(required = false)
	public String errorCode;

	@Element(required = false)
	public String error;

	@Element(required = false)
	public String target_url;

	@Element(required = false)
	public String message_prompt;

	@Element(required = false)
	public String information;

	/**
	 * Set by generateLastUpdated during construction and read back through getLastUpdated.
	 */
	public String __lastUpdated = null;

	public XMLApiResponseMessage() {
		super();
		this.generateLastUpdated();
	}

	public void print() {

	}


	/**
	 * Formats the current time in the default time zone. The English locale keeps digits and
	 * separators in plain ASCII.
	 */
	private void generateLastUpdated() {
		String pattern = "yyyy-MM-dd HH:mm:ss";

		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);
		String dateInString = sdf.format(new Date());
		this.__lastUpdated = dateInString;
	}


	public String getLastUpdated() {
		return this.__lastUpdated;
	}

	public void validate() {
		new StringBuilder("XMLApiResponseMessage ").append(this.getClass());
	}

	public String getStatus() {
		return this.status;
	}

}
