package com.wm.estd.rosettaNet.trp;

import com.wm.estd.common.log.EstdLog;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Represents some of the content value in the content-type
 * MIME header including content type and other parameters.
 * 
 *
 */
public final class ContentInfo {
   private String contentTypeString;
   private String contentType;
   private String contentEncoding;
   // content type parameters.
   private Hashtable params = new Hashtable();
   
   
   // Constructor
   public ContentInfo(String ctype) {
	  // A null header falls back to form-urlencoded with no parameters, no encoding, and a null
	  // contentTypeString.
	  EstdLog.methodStart("RosettaNet", 8);
	  this.contentTypeString = ctype;
	  if (ctype == null) {
		 // default to form data.
		 contentType = "application/x-www-form-urlencoded";
		 EstdLog.methodEnd("RosettaNet", 8);
		 return;
	  }
	  
	  /*
	   E.g. content-type String sample
	     text/plain; charset=GB2312
	      multipart/formdata; boundary="Boundary Of Message"
	      multipart/related; boundary="Boundary Of Message"; name="Joe s"; type="Content Type of Root Part Body"; start="Content ID of Root Part Body"
	      a=text/plain; b="text/plain; charset=GB2312"; charset=GB2312; c="formfile; school=good; speed=hello"; d="formfile; school=good; speed=hello"
	      a+b="a+b=\"content-type-value\" "" hello
	      c*d="formfile; school=good; speed=hello"; c=formfile; c@d=`num; c,d`="formfile; school=good; speed=hello"; e="hello`world"
	      c,d=`a,b=`c,d`", "d=num" c,dss`="a=b; c=d"
	      c+/d= "a} s,d!", "d=mun"
	   */
	  int firstSep = this.getSepIndex(ctype,0);
	  // A separator at index 0 or none at all (-1) means there are no parameters, and the whole
	  // string is kept as the type. For example, "text/plain; charset=GB2312" gives type
	  // "text/plain", params {charset=GB2312} and encoding GB2312.
	  if (firstSep > 0) {  // ";"
		 contentType = ctype.substring(0,firstSep).trim();
		 
		 String key = null;
		 String val = null;
		 int pos, idx = firstSep;
		 int len = ctype.length();
		 
		 // The pre-increment steps past the separator, or past the character just after a closing
		 // quote.
		 while (++idx < len) { // pass the sep char
			// get key
			pos = ctype.indexOf('=',idx);
			if (pos < 0) {
			   // no more "="
			   break;
			}
			// The key runs from after the separator up to '='. It is trimmed and lower-cased when
			// stored, while the value keeps its case. A repeated key overwrites the earlier value.
			key = ctype.substring(idx,pos); // pos:'='
			idx = pos+1;
			// trim left
			while (idx < len && Character.isWhitespace(ctype.charAt(idx))) {
			   idx++;
			}
			// get value; nothing after the '=' at the end gives the empty value
			char ch = idx < len ? ctype.charAt(idx) : ' ';
			// A quoted value ends at the next occurrence of the same quote character, with no
			// escape handling. If there is no closing quote, the rest of the string is taken.
			if (isQuote(ch)) {
			   idx++; // pass the quote
			   pos = getNextQuoteIndex(ctype,ch,idx);
			   if (pos > -1) {// there is an ending quote
				  val = ctype.substring(idx,pos);
				  // After the closing quote, the loop's ++ skips one more character, which is
				  // expected to be the separator. For example, b="x"; n=y yields b=x and n=y.
				  idx = pos + 1;
			   } else {
				  val = ctype.substring(idx);
				  idx = len; 
			   }
			} else {
			   // search for a sep char
			   pos = getSepIndex(ctype,idx);
			   if (pos < 0) {
				  // no more ";"
				  val = ctype.substring(idx);
				  idx = len;
			   } else {
				  val = ctype.substring(idx,pos);
				  // idx is left on the separator so the loop's ++ passes over it.
				  idx = pos;
			   }
			}
			// add to the map
			params.put(key.trim().toLowerCase(),val);
		 }
		 // set charset encoding if present in the parameter list
		 val = (String) params.get("charset");
		 if (null != val)
			contentEncoding = val;
		 EstdLog.methodEnd("RosettaNet", 8);
		 return;
	  }
	  // no content-type-parameters 
	  contentType = ctype;
	  EstdLog.methodEnd("RosettaNet", 8);
   }

   /**
    * Returns the earlier of ';' or ',' at or after pos, or -1 if neither is present. An unquoted
    * value containing a comma is therefore cut at the comma.
    */
   private int getSepIndex(String ctype,int pos) {
	  EstdLog.methodStart("RosettaNet", 8);
	  /*
	   * Always consider these two separator for content type's
	   * parameters, though it is defined to "; " (rfc 2045), 
	   * there are still many instances when valid ',' is in
	   * in the content type header
	   */			
	  int eIdx = ctype.indexOf(';',pos);
	  int cIdx = ctype.indexOf(',',pos);
	  if (eIdx == -1) {
		 return cIdx;
	  }
	  if (cIdx == -1) {
		 return eIdx;
	  }
	  EstdLog.methodEnd("RosettaNet", 8);
	  return Math.min(eIdx,cIdx);
   }

   private boolean isQuote(char ch) {
	  // Both double and single quotes can open a quoted value.
	  return (ch == '"') || (ch == 0x0027); // 0x0027 is "single quote"
   }

   private int getNextQuoteIndex(String ctype, char ch, int idx) {
	  return ctype.indexOf(ch, idx);
   }

   public Hashtable getContentTypeParameters() {
	  // This returns the live table, so changes made by callers affect this object.
	  return this.params;
   }

   public String getContentType() {
	  return contentType;
   }

   public String getContentTypeString() {
	  return contentTypeString;
   }

   public String getContentEncoding() {
	  return contentEncoding;
   }

   public void setContentType(String ctype) {
	  // The original header string is cleared, so getContentTypeString returns null after this
	  // call.
	  this.contentTypeString = null;
	  this.contentType = ctype;
   }

   public void setContentEncoding(String ctype) {
	  this.contentEncoding = ctype;
   }

   public String getParam(String key) {
	  if (null == key)
		 return null;
	  // The key is normalized the same way as stored keys, so "Charset " finds "charset".
	  return (String) params.get(key.trim().toLowerCase());
   }

   public String toString() {

	  EstdLog.methodStart("RosettaNet", 8);
	  StringBuffer sb = new StringBuffer();
	  sb.append("Content-type: ");
	  sb.append(contentType);
	  String k = null;
	  String v = null;
	  Enumeration e = this.params.keys();
	  while (e.hasMoreElements()) {
		 sb.append("; ");
		 k = (String) e.nextElement();
		 v = (String) this.params.get(k);
		 sb.append(k);
		 sb.append('=');
		 // Values containing a space are re-quoted and all others are written bare. Parameter
		 // order follows Hashtable enumeration, not the order of the input.
		 if (v.indexOf(' ') != -1) {
			sb.append('"');
			sb.append(v);
			sb.append('"');
			continue;
		 }
		 sb.append(v);
	  }
	  // Each header line ends with CRLF.
	  sb.append("\r\n");
	  // output content encoding if there is.
	  if (this.contentEncoding != null) {
		 sb.append("Content-encoding: ");
		 sb.append(this.contentEncoding);
		 sb.append("\r\n");
	  }
	  EstdLog.methodEnd("RosettaNet", 8);
	  return sb.toString();
   }

   public static void main(String[] args) {
	  EstdLog.methodStart("RosettaNet", 8);
	  String[] s = { 	"text/plain", 
			"text/html",
			"multipart/formdata; boundary=simpleBoundary",
			"multipart/formdata; boundary=\"simpleBoundary\"",
			"multipart/formdata; b=simpleBoundary; name=\"Joe s\"",
			"multipart/formdata, b=\"simpleBoundary\"; name=\"Joe s\", type=\"text/xml\"",
			"multipart/formdata, b='simpleBoundary'; name=\"Joe s\", type='text/xml'"
	  };
	  for (int i = 0; i < s.length; i++) {
		 // Each sample is only parsed; the result is discarded.
		 new ContentInfo(s[i]);
	  }
	  EstdLog.methodEnd("RosettaNet", 8);

   }

}
