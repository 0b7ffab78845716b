/*
 * SAX handler that turns a KML document into waypoints and track points held in the shared
 * KmlState. startElement clears the text buffer and raises flags, characters accumulates text, and
 * endElement consumes that text by flag before clearing the flags of the closing element. Style
 * ids and icon hrefs are kept in two index-aligned lists so a later placemark styleUrl can be
 * resolved to an icon. Coordinates inside a LineString or Polygon become track points; other
 * placemark coordinates yield one waypoint.
 */
package app.gnss;

import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import data.KmlState;

public final class KmlHandler extends DefaultHandler
{
	public boolean inStyle = false;
	public boolean inIconStyle = false;
	public boolean inHref = false;
  public boolean inPlacemark = false;
	public boolean inName = false;
	public boolean inStyleUrl = false;
  public boolean inDescription = false;
	public boolean inPoint = false;
	public boolean inCoordinates = false;
	public boolean inLineOrPolygon = false;
	public String text;
	public String CurrentStyleId="";
	public final java.util.ArrayList<String> styleHrefs = new java.util.ArrayList<String>();
	public final java.util.ArrayList<String> styleIds = new java.util.ArrayList<String>();
	public final KmlState state;

	public KmlHandler(KmlState state)
	{
		super();

		this.state = state;
	}

	@Override
	public void characters(char ch[], int start, int length)
	{
		// The buffer is only reset in startElement, so text seen after a nested end tag is
		// appended to the enclosing element's text.
		text = text + new String(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name)
	{
		if (inName)
		{
			state.waypoint.name = text.trim();
			inName = false;
		}

		if (inHref)
		{
           styleHrefs.add(text.trim());
           styleIds.add(CurrentStyleId);
		}

		if (inStyleUrl)
		{
			String sid = text.trim();

			String url = "";

			// A styleUrl "#s1" looks up id "s1" and the first match wins; a url without '#' or an
			// unknown id sets iconHref to empty. Only styles parsed earlier can match.
			if (sid.startsWith("#"))
			{
				sid = sid.substring(1);

				for (int ii = 0; ii < styleIds.size(); ii++)
				{
					if (sid.compareTo(styleIds.get(ii)) == 0)
					{
						url = styleHrefs.get(ii);
						break;
					}
				}
			}

			state.waypoint.iconHref = url;
			inStyleUrl = false;
		}

    // description can contain unformatted time
    if (inDescription)
    {
      // For "TIME=" followed by at least 19 characters shaped YYYY-MM-DDThh:mm:ss, fields are read
      // at fixed offsets; Date counts years from 1900, takes 0-based months and uses the local
      // time zone. Text from offset 20 of the value becomes the description; at exactly 19
      // characters the description is left as it was.
      if (text.length() > 5 && text.substring( 0, 5 ).equalsIgnoreCase( "TIME=" ))
			{
				String TimeString= text.substring(5);
		    	if (TimeString.length() >= 19 && TimeString.charAt( 4 ) == '-') {
		    		// format appears to be xsd:datetime; text that is not one keeps the whole description
		    		try {
			        int year = Integer.parseInt(TimeString.substring( 0, 4 )) - 1900;
			        int mon = Integer.parseInt(TimeString.substring( 5, 7 )) - 1;
			        int mday = Integer.parseInt(TimeString.substring( 8, 10 ));
			        int hour = Integer.parseInt(TimeString.substring( 11, 13 ));
			        int min = Integer.parseInt(TimeString.substring( 14, 16 ));
			        int sec = Integer.parseInt(TimeString.substring( 17, 19 ));

			        java.util.Date theDate = new java.util.Date(year, mon, mday);
			        theDate.setHours(hour);
			        theDate.setMinutes(min);
			        theDate.setSeconds(sec);

			        state.waypoint.time = theDate.getTime();
			        if (TimeString.length() >= 20) {
			        	state.waypoint.desc = TimeString.substring( 20 );
			        }
		    		} catch (NumberFormatException ex) {
		    			// A non-numeric field leaves the time unchanged, since it is only assigned
		    			// after all six parse, and the whole description is stored.
		    			state.waypoint.desc=text;
		    		}
		    	} else {
		    		// try to parse as long
		          state.waypoint.time=0;
		          try {
		              // Any other value is read as a raw long, giving 0 when that fails; the whole
		              // text, prefix included, becomes the description.
		              state.waypoint.time=Long.parseLong(TimeString);
		          } catch (Exception ex) {
		          }

		          state.waypoint.desc=text;
		    	}
			}
			else if (text.length() > 5 && text.substring( 0, 5 ).equalsIgnoreCase( "<html" ))
			{
				state.waypoint.desc="";
		    }
			else
			{
		    state.waypoint.desc=text;
		  }

			inDescription = false;
		}

		if (inPoint)
		{
			inPoint = false;
		}

		if (inCoordinates)
		{
			// Coordinates is a leaf element, so this append runs once, at its own end tag, before
			// inCoordinates is cleared below.
			state.coordinates.append(text);
		}

		if (name.equalsIgnoreCase("STYLE"))
		{
          inStyle = false;
		}

		if (name.equalsIgnoreCase("ICONSTYLE") && inStyle)
		{
			inIconStyle = false;
		}

		if (name.equalsIgnoreCase("HREF") && inIconStyle)
		{
			inHref = false;
		}

		if (name.equalsIgnoreCase("PLACEMARK"))
		{
			inPlacemark = false;
    }

		if (name.equalsIgnoreCase("LINESTRING") || name.equalsIgnoreCase("POLYGON"))
		{
			inLineOrPolygon = false;
    }

    if (name.equalsIgnoreCase("COORDINATES"))
		{
			inCoordinates = false;

			if (inLineOrPolygon)
			{
	      // Tuples are separated by spaces or newlines and each splits on commas: "10.5,59.9,120"
	      // gives lon 10.5, lat 59.9, alt 120. A value that fails to parse becomes 0 but still
	      // counts, and a fourth value is ignored.
	      StringTokenizer tout=new StringTokenizer(state.coordinates.toString().trim()," \n");

	      while(tout.hasMoreTokens())
	      {
	      	String tt=tout.nextToken();

	        StringTokenizer tin=new StringTokenizer(tt,",");

	        int oktracks=0;
	        int token_count=1;

					while(tin.hasMoreTokens())
					{
						String token=tin.nextToken();

	      	    if (token_count == 1)
				    {
		    			state.trackPoint = new TrackPoint();
		    			state.trackPoint.lon=0;
		    			try
		    			{
		    				state.trackPoint.lon=Double.parseDouble(token);
		    			} catch (Exception ex) {
		    			}
		    			oktracks++;
		    		}
		    		else if (token_count == 2)
		    		{
		    			state.trackPoint.lat=0;
		    			try
		    			{
		    				state.trackPoint.lat=Double.parseDouble(token);
		    			} catch (Exception ex) {
		    			}
		    			oktracks++;
		    		}
		    		else if (token_count == 3)
		    		{
		    			state.trackPoint.alt=0;
		    			try
		    			{
		    				state.trackPoint.alt=Double.parseDouble(token);
		    			} catch (Exception ex) {
		    			}
		    		}

	  				token_count++;
			    }

			    // Tuples with fewer than two values are skipped.
			    if (oktracks != 2) {
	  				continue;
		    	}

					state.trackPoints.add(state.trackPoint);
					// The first point after a LineString or Polygon start records false, since
					// startElement cleared newSegment, and each later point records true.
					state.segmentStarts.add(Boolean.valueOf(state.newSegment));
					state.newSegment=true;
	      }
    }
    else
    {
      // Commas are separators too, so only the first three numbers are used and any further tuples
      // are ignored.
      StringTokenizer tin=new StringTokenizer(state.coordinates.toString()," ,\n");

      int oktrack=0;
      int token_count=1;

      while(tin.hasMoreTokens())
      {
        String token=tin.nextToken();

	      if (token_count == 1)
	      {
      		state.waypoint.lon=0;
      		try
      		{
      			state.waypoint.lon=Double.parseDouble(token);
      		} catch (Exception ex) {
      		}
      		oktrack++;
      	}
      	else if (token_count == 2)
	      {
      		state.waypoint.lat=0;
      		try
      		{
      			state.waypoint.lat=Double.parseDouble(token);
      		} catch (Exception ex) {
      		}
      		oktrack++;
      	}
      	else if (token_count == 3)
	      {
      		if (!token.isEmpty())
      		{
		    			state.waypoint.alt=0;
		    			try
		    			{
		    				state.waypoint.alt=Double.parseDouble(token);
		    			} catch (Exception ex) {
		    			}
      		}
      	}

  			token_count++;
	    }

	    if (oktrack != 2) {
	      // Without both lon and lat nothing is added and the current waypoint stays in place.
	      return;
	    }

	    state.waypoints.add(state.waypoint);
		  state.waypoint = new Waypoint();
    }
	}
  }

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes)
	{
		text = "";

        // only keep attribute Id
        if (name.equalsIgnoreCase("STYLEMAP")) {
           String Id=attributes.getValue("id");

           if (Id!=null) {
              CurrentStyleId=Id;
           }
        }

        if (name.equalsIgnoreCase("STYLE"))
		{
			inStyle = true;
			String Id=attributes.getValue("id");

			if (Id!=null) {
				CurrentStyleId=Id;
			}
		}

		if (name.equalsIgnoreCase("ICONSTYLE") && inStyle)
		{
			inIconStyle = true;
		}

		if (name.equalsIgnoreCase("HREF") && inIconStyle)
		{
			inHref = true;
		}

		if (name.equalsIgnoreCase("PLACEMARK"))
		{
			state.waypoint = new Waypoint();
			inPlacemark = true;
    }

    if (name.equalsIgnoreCase("LINESTRING") || name.equalsIgnoreCase("POLYGON"))
    {
			inLineOrPolygon = true;
			state.newSegment=false;
    }

    // Name, styleUrl, description, point and coordinates only count inside a placemark, so
    // document and folder names are ignored.
    if (name.equalsIgnoreCase("NAME") && inPlacemark)
		{
			inName = true;
		}

		if (name.equalsIgnoreCase("STYLEURL") && inPlacemark)
		{
			inStyleUrl = true;
    }

    if (name.equalsIgnoreCase("DESCRIPTION") && inPlacemark)
		{
			inDescription = true;
		}

		if (name.equalsIgnoreCase("POINT") && inPlacemark)
		{
			inPoint = true;
		}

		if (name.equalsIgnoreCase("COORDINATES") && inPlacemark)
		{
			state.coordinates = new StringBuilder();
			inCoordinates = true;
		}
	}
}
