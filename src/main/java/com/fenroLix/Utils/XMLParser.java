/*
 * Turns XML response strings into model objects from com.fenroLix.items, with one public method
 * per response shape. Every method uses the one pull parser built in the constructor. Each call
 * cuts any text before the XML declaration, points the parser at the string and walks events until
 * the end of the document. Along the way it matches start tags by local name and copies the
 * element's first text into a field of a new result object. Repeated elements such as taxi,
 * direccion, agrupacion or country get an inner loop that runs to their own end tag and adds one
 * object per element. Parse and I/O errors are printed, and whatever was filled before the error
 * is returned.
 */
package com.fenroLix.Utils;

import com.fenroLix.items.Agrupacion;
import com.fenroLix.items.Agrupaciones;
import com.fenroLix.items.Cliente;
import com.fenroLix.items.ConfiguracionCliente;
import com.fenroLix.items.Direccion;
import com.fenroLix.items.Direcciones;
import com.fenroLix.items.Estado;
import com.fenroLix.items.Estandar;
import com.fenroLix.items.ExtraOptions;
import com.fenroLix.items.Extras;
import com.fenroLix.items.FBResponse;
import com.fenroLix.items.Lenguajes;
import com.fenroLix.items.Posicion;
import com.fenroLix.items.Servicio;
import com.fenroLix.items.SignValuesResponse;
import com.fenroLix.items.Taxi;
import com.fenroLix.items.Zone;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * All methods share one parser, so an instance can run only one parse at a time. Calls made at
 * once from several threads would overwrite each other's input on the same xpp.
 */
public class XMLParser {
    /**
     * Namespace awareness is switched on for this factory, so xpp.getName() in the methods below
     * returns the local name without any prefix, and the tag tests compare only that.
     */
    XmlPullParserFactory factory;
    /**
     * Reused by every parse method. Each method calls setInput on it first, which replaces the
     * previous document, so no event state carries from one call to the next.
     */
    XmlPullParser xpp;

    /**
     * Builds the factory and parser once per XMLParser. If the factory throws, the exception is
     * only printed and the object is still constructed with xpp not assigned.
     */
    public XMLParser() {
        try {
            factory = XmlPullParserFactory.newInstance();
            // Set before newPullParser because the factory applies its features to the parsers it
            // creates afterwards. A parser made first would not be namespace aware.
            factory.setNamespaceAware(true);
            xpp = factory.newPullParser();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a login reply into a new Cliente. The tags codigo, descripcion, nombre, es_empresa and
     * permite_cobro_tpv fill codigo, descripcion, nombre, empresa and cobro_tpv, all kept as
     * strings. A tag that is absent leaves its field as the new Cliente holds it. A tag that
     * appears twice is read twice, and the later text wins.
     */
    public Cliente parsealogin(String s) {
        Cliente c = new Cliente();
        // An XML declaration is only allowed at the very start of a document, so any text before
        // the first "<?xml" is cut off. For "  <?xml version=\"1.0\"?><r/>", indexOf gives 2 and
        // the substring starts at the declaration. With no declaration at all, the string is
        // parsed unchanged. s must not be null, since this runs before any catch.
        if (s.startsWith("<?xml") == false) {
            int i = s.indexOf("<?xml");
            if (i >= 0) {
                s = s.substring(i);
            }
        }
        try {
            int eventType;
            // Points the shared parser at this string. getEventType then reports START_DOCUMENT,
            // which no branch matches, so the first next() at the bottom moves to the root
            // element.
            xpp.setInput(new StringReader(s));
            eventType = xpp.getEventType();

            // Each pass ends with exactly one next(), so every event is tested once. Start tags
            // with other names, end tags and whitespace text simply fall through to that step.
            while (eventType != XmlPullParser.END_DOCUMENT) {

                // Names are compared in full and case-sensitive, and depth is not checked. A
                // codigo nested anywhere in the reply is therefore read the same way as one
                // directly under the root.
                if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("codigo")) {

                    // Skips to the element's text. Like the taxi list's skip, it stops at the end
                    // tag of an empty element, which then leaves the field at its default.
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }

                    if (eventType == XmlPullParser.TEXT)
                        c.codigo = xpp.getText();
                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("descripcion")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }
                    if (eventType == XmlPullParser.TEXT)
                        c.descripcion = xpp.getText();

                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("nombre")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }
                    if (eventType == XmlPullParser.TEXT)
                        c.nombre = xpp.getText();

                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("es_empresa")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }
                    if (eventType == XmlPullParser.TEXT)
                        c.empresa = xpp.getText();

                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("permite_cobro_tpv")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }
                    if (eventType == XmlPullParser.TEXT)
                        c.cobro_tpv = xpp.getText();
                }
                // The branches above leave the parser on a TEXT event or an empty element's end
                // tag, and this step moves past it.
                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            // A malformed document stops the walk here. Fields read before the error keep their
            // values and the partly filled Cliente is still returned, so the result itself carries
            // no sign of the failure.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return c;
    }
    /*
	 * 
	 * van llegando las etiquetas de taxi, vamos asignando los valores mediante
	 * la propiedad "propiedad de la etiqueta", "valor de la etiqueta"
	 */

    public ArrayList<Taxi> parseaTaxis(String s) {
        // Collects every taxi element of a search reply into a list, one new Taxi per element, in
        // document order. Inside a taxi, name, avatar, license, rating, permalink, latitude and
        // longitude fill nombretaxista, avatar, licencia, rating, codigo, latitude and longitude.
        // A reply with no taxi element gives an empty list, not null.
        ArrayList<Taxi> t = new ArrayList<Taxi>();
        Taxi taxi = new Taxi();
        // Unlike the other methods, this one does not check indexOf for -1 before cutting. A
        // missing declaration is instead handled through the exception that substring raises.
        if (!s.startsWith("<?xml")) {
            try {
                int i = s.indexOf("<?xml");
                // With "ok<?xml ...", i is 2 and s keeps the part from the declaration on. With i
                // equal to -1, substring throws StringIndexOutOfBoundsException, a subclass of the
                // caught IndexOutOfBoundsException, and s is left as it was.
                s = s.substring(i);
            } catch (IndexOutOfBoundsException e) {
                // Without an XML header the original text is parsed as is
                Log.e(getClass().getName(), ".parseaTaxis -- Error al parsear el XML:\n", s, "\n", e.getMessage());
            }
        }
        try {
            // Resets the shared parser to this reply. Until now the parser may still have held the
            // document from the previous call.
            xpp.setInput(new StringReader(s));
            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                // Only a taxi start tag opens a record. Tags outside any taxi element, such as
                // status fields, are passed over by the outer next() without being read.
                if ((eventType == XmlPullParser.START_TAG) && xpp.getName().equals("taxi")) {
                    taxi = new Taxi();

                    // Moves off the taxi start tag so the inner loop begins on the element's first
                    // child or on the whitespace text before it.
                    eventType = xpp.next();

                    // Runs until the end tag named taxi and consumes every event inside the
                    // element, so the outer loop never sees the children. Unknown children are
                    // passed over by the next() at the bottom of this loop.
                    while (eventType != XmlPullParser.END_TAG
                            || !xpp.getName().equals("taxi")) {
                        if ((eventType == XmlPullParser.START_TAG)
                                && xpp.getName().equals("name")) {

                            // Stops on the first TEXT, END_TAG or END_DOCUMENT after the name
                            // start tag. For <name>Ana</name> this lands on the text "Ana".
                            while (eventType != XmlPullParser.TEXT
                                    && eventType != XmlPullParser.END_TAG
                                    && eventType != XmlPullParser.END_DOCUMENT) {
                                eventType = xpp.next();
                            }

                            if (eventType == XmlPullParser.TEXT)
                                taxi.nombretaxista = xpp.getText();

                        } else if ((eventType == XmlPullParser.START_TAG)
                                && xpp.getName().equals("avatar")) {

                            while (eventType != XmlPullParser.TEXT
                                    && eventType != XmlPullParser.END_TAG
                                    && eventType != XmlPullParser.END_DOCUMENT) {
                                eventType = xpp.next();
                            }

                            if (eventType == XmlPullParser.TEXT)
                                taxi.avatar = xpp.getText();

                        } else if ((eventType == XmlPullParser.START_TAG)
                                && xpp.getName().equals("license")) {

                            while (eventType != XmlPullParser.TEXT
                                    && eventType != XmlPullParser.END_TAG
                                    && eventType != XmlPullParser.END_DOCUMENT) {
                                eventType = xpp.next();
                            }
                            if (eventType == XmlPullParser.TEXT)
                                taxi.licencia = xpp.getText();

                        } else if ((eventType == XmlPullParser.START_TAG)
                                && xpp.getName().equals("rating")) {

                            while (eventType != XmlPullParser.TEXT
                                    && eventType != XmlPullParser.END_TAG
                                    && eventType != XmlPullParser.END_DOCUMENT) {
                                eventType = xpp.next();
                            }
                            // rating is the only value converted here. "4.5" becomes 4.5f, while
                            // "4,5" or "n/a" makes parseFloat throw, which leaves rating as the
                            // new Taxi holds it and writes a log entry. licencia in that message
                            // is filled only if license came earlier in the same taxi element.
                            if (eventType == XmlPullParser.TEXT) {
                                try {
                                    taxi.rating = Float.parseFloat(xpp.getText());
                                } catch (NumberFormatException e) {
                                    Log.e(getClass().getName(), ".parseaTaxis -- Error al parsear rating de taxi: " + taxi.licencia + "\n", s, "\n", e.getMessage());
                                }
                            }
                        } else if ((eventType == XmlPullParser.START_TAG)
                                && xpp.getName().equals("permalink")) {

                            while (eventType != XmlPullParser.TEXT
                                    && eventType != XmlPullParser.END_TAG
                                    && eventType != XmlPullParser.END_DOCUMENT) {
                                eventType = xpp.next();
                            }
                            // The permalink text is stored in codigo, not in a field of its own
                            // name.
                            if (eventType == XmlPullParser.TEXT)
                                taxi.codigo = xpp.getText();
                        } else if ((eventType == XmlPullParser.START_TAG)
                                && xpp.getName().equals("latitude")) {

                            while (eventType != XmlPullParser.TEXT
                                    && eventType != XmlPullParser.END_TAG
                                    && eventType != XmlPullParser.END_DOCUMENT) {
                                eventType = xpp.next();
                            }
                            // The coordinates are kept as the raw text, so any number format the
                            // server sends passes through untouched. Only rating is converted in
                            // this method.
                            if (eventType == XmlPullParser.TEXT)
                                taxi.latitude = xpp.getText();
                        } else if ((eventType == XmlPullParser.START_TAG)
                                && xpp.getName().equals("longitude")) {

                            while (eventType != XmlPullParser.TEXT
                                    && eventType != XmlPullParser.END_TAG
                                    && eventType != XmlPullParser.END_DOCUMENT) {
                                eventType = xpp.next();
                            }
                            if (eventType == XmlPullParser.TEXT)
                                taxi.longitude = xpp.getText();
                        }

                        // After a field branch, this moves from the text (or the empty element's
                        // end tag) to the next event. The field's own end tag is then seen once
                        // and ignored.
                        eventType = xpp.next();
                    }
                    // The Taxi is added only when its end tag is reached, so each list entry has
                    // had all of its children read.
                    t.add(taxi);

                }

                // Steps past the taxi end tag or any unmatched event so the outer test sees the
                // event that follows.
                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            // An exception ends the walk but keeps the taxis already added. The one being read is
            // dropped, because it is added only at its end tag.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Reads a single-taxi reply into one Taxi. codigo, licencia, telefono, modelo, distancia,
     * tiempo, avatar and nombre are matched at any depth, with telefono going to telefonotaxi and
     * nombre to nombretaxista. There is no taxi wrapper test and no number conversion here, so
     * distancia and tiempo stay strings.
     */
    public Taxi parseataxi(String s) {
        Taxi t = new Taxi();
        // Same leading-text cut as in parsealogin. Only text before the first "<?xml" is removed,
        // and a string without one is parsed as it is.
        if (s.startsWith("<?xml") == false) {
            int i = s.indexOf("<?xml");
            if (i >= 0) {
                s = s.substring(i);
            }
        }
        try {
            int eventType;
            xpp.setInput(new StringReader(s));
            eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // The walk does not stop after a match, so a later codigo anywhere in the document
                // replaces the value read from an earlier one.
                if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("codigo")) {

                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }

                    if (eventType == XmlPullParser.TEXT)
                        t.codigo = xpp.getText();

                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("licencia")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }
                    if (eventType == XmlPullParser.TEXT)
                        t.licencia = xpp.getText();

                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("telefono")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }
                    if (eventType == XmlPullParser.TEXT)
                        t.telefonotaxi = xpp.getText();

                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("modelo")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }
                    if (eventType == XmlPullParser.TEXT)
                        t.modelo = xpp.getText();

                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("distancia")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }
                    if (eventType == XmlPullParser.TEXT)
                        t.distancia = xpp.getText();

                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("tiempo")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }
                    if (eventType == XmlPullParser.TEXT)
                        t.tiempo = xpp.getText();

                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("avatar")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }
                    if (eventType == XmlPullParser.TEXT)
                        t.avatar = xpp.getText();
                }
                else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("nombre")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }
                    if (eventType == XmlPullParser.TEXT)
                        t.nombretaxista = xpp.getText();

                }

                // The only advance of the outer loop. After a field branch, it steps off that
                // field's text before the next name test.
                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            // Errors leave the Taxi partly filled with the fields read so far, and that object is
            // returned.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Reads a service reply into a Servicio from codigo, servicio_id, codigo_cobro, estado and
     * descripcion. The text of descripcion goes into the field named description. Values are
     * copied as text with no checks, and a missing tag leaves its field as the new Servicio holds
     * it.
     */
    public Servicio parseaservicio(String s) {
        Servicio serv = new Servicio();
        if (s.startsWith("<?xml") == false) {
            int i = s.indexOf("<?xml");
            if (i >= 0) {
                s = s.substring(i);
            }
        }
        try {
            int eventType;
            xpp.setInput(new StringReader(s));
            eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                // equals compares whole names, so codigo_cobro is never taken for codigo. Each of
                // the codigo-prefixed tags reaches only its own branch.
                if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("codigo")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }
                    if (eventType == XmlPullParser.TEXT)
                        serv.codigo = xpp.getText();

                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("servicio_id")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }

                    if (eventType == XmlPullParser.TEXT)
                        serv.servicio_id = xpp.getText();

                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("codigo_cobro")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }

                    if (eventType == XmlPullParser.TEXT)
                        serv.codigo_cobro = xpp.getText();

                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("estado")) {
                    // Any element named estado sets serv.estado, wherever it sits in the reply. A
                    // second one overwrites the first.
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }

                    if (eventType == XmlPullParser.TEXT)
                        serv.estado = xpp.getText();
                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("descripcion")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }

                    if (eventType == XmlPullParser.TEXT)
                        serv.description = xpp.getText();
                }

                // One step per pass. It moves off the text just read, or off any event no branch
                // wanted.
                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            // On a parse error, the fields read so far stay set and the partial Servicio is
            // returned.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return serv;
    }

    /**
     * Reads a status reply into an Estado from the codigo, codigo_estado and estado tags, all kept
     * as text. Because names are matched in full, the reply's codigo and the state's codigo_estado
     * go to separate fields even though one name starts with the other.
     */
    public Estado parseaestado(String s) {
        Estado es = new Estado();
        if (s.startsWith("<?xml") == false) {
            int i = s.indexOf("<?xml");
            if (i >= 0) {
                s = s.substring(i);
            }
        }
        try {
            int eventType;
            xpp.setInput(new StringReader(s));
            eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                // Depth is not checked, so these three names are picked up anywhere in the reply.
                // An absent tag leaves its field as the new Estado holds it.
                if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("codigo")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }
                    if (eventType == XmlPullParser.TEXT)
                        es.codigo = xpp.getText();

                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("codigo_estado")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }
                    if (eventType == XmlPullParser.TEXT)
                        es.codigo_estado = xpp.getText();
                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("estado")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }
                    if (eventType == XmlPullParser.TEXT)
                        es.estado = xpp.getText();
                }
                // Runs after every branch too, so the text just copied is consumed before the loop
                // tests the next event.
                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            // Errors only print. The Estado goes back with whatever of its three fields was read
            // first.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return es;
    }

    /**
     * Reads codigo, distancia and tiempo into a Posicion, keeping distancia and tiempo as text.
     * Here the leading-text cut sits inside the try, but its catches still cover only parser and
     * I/O exceptions. The behaviour on input without a declaration therefore matches the other
     * methods.
     */
    public Posicion parseaposicion(String s) {
        Posicion p = new Posicion();
        try {
            if (s.startsWith("<?xml") == false) {
                int i = s.indexOf("<?xml");
                if (i >= 0) {
                    s = s.substring(i);
                }
            }
            int eventType;
            xpp.setInput(new StringReader(s));
            eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                // Three names at any depth. Every other tag, including any wrapper around them,
                // falls through to the next() at the bottom.
                if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("codigo")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }
                    if (eventType == XmlPullParser.TEXT)
                        p.codigo = xpp.getText();

                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("distancia")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }
                    if (eventType == XmlPullParser.TEXT)
                        p.distancia = xpp.getText();
                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("tiempo")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }
                    if (eventType == XmlPullParser.TEXT)
                        p.tiempo = xpp.getText();
                }

                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            // A parse error returns the Posicion with the fields read before it and the rest
            // untouched.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return p;
    }

    /*
	 * 
	 * van llegando las etiquetas de direccion, vamos
	 * asignando los valores mediante la propiedad "propiedad de la etiqueta",
	 * "valor de la etiqueta"
	 */
    public Direccion parseadirecciones(String s) {
        // Reads an address list. codigo and search_policy are taken at any depth outside direccion
        // elements, and each direccion becomes one Direcciones appended to lista in document
        // order. lista is created before anything is parsed, so the result holds a list even when
        // nothing is read.
        Direccion d = new Direccion();
        d.lista = new ArrayList<Direcciones>();

        try {
            boolean parsear = true;
            // Unlike most methods here, a string with no "<?xml" at all is not parsed. parsear
            // becomes false and the Direccion comes back with an empty list and codigo unset. For
            // "<r/>", indexOf returns -1, so nothing is read even though the text is well-formed
            // XML.
            if (s.startsWith("<?xml") == false) {
                int i = s.indexOf("<?xml");
                if (i > -1)
                    s = s.substring(i);
                else
                    parsear = false;
            }
            if (parsear) {
                int eventType;
                xpp.setInput(new StringReader(s));
                eventType = xpp.getEventType();
                Direcciones di = new Direcciones();
                while (eventType != XmlPullParser.END_DOCUMENT) {

                    // This branch sees only tags outside any direccion, because the direccion
                    // branch consumes everything up to its own end tag. A codigo inside an address
                    // is therefore skipped, not copied into d.codigo.
                    if ((eventType == XmlPullParser.START_TAG)
                            && xpp.getName().equals("codigo")) {
                        while (eventType != XmlPullParser.TEXT
                                && eventType != XmlPullParser.END_TAG
                                && eventType != XmlPullParser.END_DOCUMENT) {
                            eventType = xpp.next();
                        }
                        if (eventType == XmlPullParser.TEXT)
                            d.codigo = xpp.getText();

                    } else if ((eventType == XmlPullParser.START_TAG)
                            && xpp.getName().equals("search_policy")) {
                        while (eventType != XmlPullParser.TEXT
                                && eventType != XmlPullParser.END_TAG
                                && eventType != XmlPullParser.END_DOCUMENT) {
                            eventType = xpp.next();
                        }

                        if (eventType == XmlPullParser.TEXT)
                            d.search_policy = xpp.getText();
                    } else if ((eventType == XmlPullParser.START_TAG)
                            && xpp.getName().equals("direccion")) {
                        // A fresh Direcciones for each element, so a field missing from one
                        // address is never filled from the address before it.
                        di = new Direcciones();
                        eventType = xpp.next();

                        // Ends on the direccion end tag. nombre, alias, numero, piso, latitud,
                        // longitud and location_id are read as text, and any other child is passed
                        // over by the next() at the bottom.
                        while (eventType != XmlPullParser.END_TAG
                                || !xpp.getName().equals("direccion")) {
                            if ((eventType == XmlPullParser.START_TAG)
                                    && xpp.getName().equals("nombre")) {
                                while (eventType != XmlPullParser.TEXT
                                        && eventType != XmlPullParser.END_TAG
                                        && eventType != XmlPullParser.END_DOCUMENT) {
                                    eventType = xpp.next();
                                }
                                if (eventType == XmlPullParser.TEXT)
                                    di.nombre = xpp.getText();

                            } else if ((eventType == XmlPullParser.START_TAG)
                                    && xpp.getName().equals("alias")) {
                                while (eventType != XmlPullParser.TEXT
                                        && eventType != XmlPullParser.END_TAG
                                        && eventType != XmlPullParser.END_DOCUMENT) {
                                    eventType = xpp.next();
                                }
                                if (eventType == XmlPullParser.TEXT)
                                    di.alias = xpp.getText();

                            } else if ((eventType == XmlPullParser.START_TAG)
                                    && xpp.getName().equals("numero")) {
                                while (eventType != XmlPullParser.TEXT
                                        && eventType != XmlPullParser.END_TAG
                                        && eventType != XmlPullParser.END_DOCUMENT) {
                                    eventType = xpp.next();
                                }
                                if (eventType == XmlPullParser.TEXT)
                                    di.numero = xpp.getText();

                            } else if ((eventType == XmlPullParser.START_TAG)
                                    && xpp.getName().equals("piso")) {
                                while (eventType != XmlPullParser.TEXT
                                        && eventType != XmlPullParser.END_TAG
                                        && eventType != XmlPullParser.END_DOCUMENT) {
                                    eventType = xpp.next();
                                }
                                if (eventType == XmlPullParser.TEXT)
                                    di.piso = xpp.getText();

                            } else if ((eventType == XmlPullParser.START_TAG)
                                    && xpp.getName().equals("latitud")) {
                                while (eventType != XmlPullParser.TEXT
                                        && eventType != XmlPullParser.END_TAG
                                        && eventType != XmlPullParser.END_DOCUMENT) {
                                    eventType = xpp.next();
                                }
                                // The coordinates stay strings, exactly as the server sent them.
                                // Nothing here checks that they are numbers.
                                if (eventType == XmlPullParser.TEXT)
                                    di.latitud = xpp.getText();

                            } else if ((eventType == XmlPullParser.START_TAG)
                                    && xpp.getName().equals("longitud")) {
                                while (eventType != XmlPullParser.TEXT
                                        && eventType != XmlPullParser.END_TAG
                                        && eventType != XmlPullParser.END_DOCUMENT) {
                                    eventType = xpp.next();
                                }
                                if (eventType == XmlPullParser.TEXT)
                                    di.longitud = xpp.getText();
                            } else if ((eventType == XmlPullParser.START_TAG)
                                    && xpp.getName().equals("location_id")) {
                                while (eventType != XmlPullParser.TEXT
                                        && eventType != XmlPullParser.END_TAG
                                        && eventType != XmlPullParser.END_DOCUMENT) {
                                    eventType = xpp.next();
                                }
                                if (eventType == XmlPullParser.TEXT)
                                    di.location_id = xpp.getText();
                            }
                            // Advances within the address: off the text just read, or off an event
                            // no branch matched.
                            eventType = xpp.next();
                        }
                        // Added only after the direccion end tag, so each entry has every child of
                        // its element applied.
                        d.lista.add(di);

                    }

                    eventType = xpp.next();
                }
            }
        } catch (XmlPullParserException e) {
            // A failure mid-address drops that address, because it is added only at its end tag.
            // Earlier addresses, codigo and search_policy are kept.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Reads the common reply that has only descripcion and codigo into an Estandar, and skips
     * every other tag. An error returns whichever of the two was read before it.
     */
    public Estandar parseaestandar(String s) {
        Estandar er = new Estandar();
        if (s.startsWith("<?xml") == false) {
            int i = s.indexOf("<?xml");
            if (i >= 0) {
                s = s.substring(i);
            }
        }
        try {
            int eventType;
            xpp.setInput(new StringReader(s));
            eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                // Each event can match at most one name, so the order of these two branches does
                // not change the result.
                if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("descripcion")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }
                    if (eventType == XmlPullParser.TEXT)
                        er.descripcion = xpp.getText();
                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("codigo")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }

                    if (eventType == XmlPullParser.TEXT)
                        er.codigo = xpp.getText();
                }

                // The single advance per pass, which also steps off the text taken by either
                // branch.
                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            // Parse and I/O errors are printed and the partly filled Estandar is returned.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return er;
    }

    /*
	 * 
	 * van llegando las etiquetas de favorito vamos asignando los valores
	 * mediante la propiedad "propiedad de la etiqueta", "valor de la etiqueta"
	 */
    public Direccion parseafavoritos(String s) {
        // Reads the favourites list: codigo at any depth outside favorito elements, and one
        // Direcciones per favorito appended to lista. It fills the same types as
        // parseadirecciones, but reads datos_extra into datosExtra instead of location_id and has
        // no search_policy. It also parses text without a declaration as is, instead of returning
        // early.
        Direccion d = new Direccion();
        d.lista = new ArrayList<Direcciones>();
        // Same cut as parsealogin. Text before the first "<?xml" is dropped, and a string without
        // one is fed to the parser whole.
        if (s.startsWith("<?xml") == false) {
            int i = s.indexOf("<?xml");
            if (i >= 0) {
                s = s.substring(i);
            }
        }
        try {
            int eventType;
            xpp.setInput(new StringReader(s));
            eventType = xpp.getEventType();
            Direcciones di = new Direcciones();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Only codigo outside a favorito reaches this branch. The favorito loop consumes
                // any codigo inside a favourite.
                if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("codigo")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }
                    if (eventType == XmlPullParser.TEXT)
                        d.codigo = xpp.getText();

                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("favorito")) {
                    // Replaced for each favorito, so values never carry over from one favourite to
                    // the next.
                    di = new Direcciones();

                    eventType = xpp.next();
                    // Ends on the favorito end tag. Children other than the seven names below are
                    // passed over by the next() at the bottom of this loop.
                    while (eventType != XmlPullParser.END_TAG
                            || !xpp.getName().equals("favorito")) {
                        if ((eventType == XmlPullParser.START_TAG)
                                && xpp.getName().equals("nombre")) {
                            while (eventType != XmlPullParser.TEXT
                                    && eventType != XmlPullParser.END_TAG
                                    && eventType != XmlPullParser.END_DOCUMENT) {
                                eventType = xpp.next();
                            }
                            if (eventType == XmlPullParser.TEXT)
                                di.nombre = xpp.getText();

                        } else if ((eventType == XmlPullParser.START_TAG)
                                && xpp.getName().equals("alias")) {
                            while (eventType != XmlPullParser.TEXT
                                    && eventType != XmlPullParser.END_TAG
                                    && eventType != XmlPullParser.END_DOCUMENT) {
                                eventType = xpp.next();
                            }
                            if (eventType == XmlPullParser.TEXT)
                                di.alias = xpp.getText();

                        } else if ((eventType == XmlPullParser.START_TAG)
                                && xpp.getName().equals("numero")) {
                            while (eventType != XmlPullParser.TEXT
                                    && eventType != XmlPullParser.END_TAG
                                    && eventType != XmlPullParser.END_DOCUMENT) {
                                eventType = xpp.next();
                            }
                            if (eventType == XmlPullParser.TEXT)
                                di.numero = xpp.getText();

                        } else if ((eventType == XmlPullParser.START_TAG)
                                && xpp.getName().equals("piso")) {
                            while (eventType != XmlPullParser.TEXT
                                    && eventType != XmlPullParser.END_TAG
                                    && eventType != XmlPullParser.END_DOCUMENT) {
                                eventType = xpp.next();
                            }
                            if (eventType == XmlPullParser.TEXT)
                                di.piso = xpp.getText();

                        } else if ((eventType == XmlPullParser.START_TAG)
                                && xpp.getName().equals("latitud")) {
                            while (eventType != XmlPullParser.TEXT
                                    && eventType != XmlPullParser.END_TAG
                                    && eventType != XmlPullParser.END_DOCUMENT) {
                                eventType = xpp.next();
                            }
                            if (eventType == XmlPullParser.TEXT)
                                di.latitud = xpp.getText();

                        } else if ((eventType == XmlPullParser.START_TAG)
                                && xpp.getName().equals("longitud")) {
                            while (eventType != XmlPullParser.TEXT
                                    && eventType != XmlPullParser.END_TAG
                                    && eventType != XmlPullParser.END_DOCUMENT) {
                                eventType = xpp.next();
                            }
                            if (eventType == XmlPullParser.TEXT)
                                di.longitud = xpp.getText();

                        } else if ((eventType == XmlPullParser.START_TAG)
                                && xpp.getName().equals("datos_extra")) {
                            // Only the first text event inside datos_extra is kept. If the element
                            // holds child elements, the skip lands on the first of their texts.
                            while (eventType != XmlPullParser.TEXT
                                    && eventType != XmlPullParser.END_TAG
                                    && eventType != XmlPullParser.END_DOCUMENT) {
                                eventType = xpp.next();
                            }
                            if (eventType == XmlPullParser.TEXT)
                                di.datosExtra = xpp.getText();
                        }

                        eventType = xpp.next();
                    }
                    // Added after the favorito end tag, keeping document order. A favourite cut
                    // short by an error is not added.
                    d.lista.add(di);

                }

                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            // On error, the favourites added so far and codigo remain in the returned Direccion.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Reads groupings: codigo at any depth outside agrupacion elements, and one Agrupaciones per
     * agrupacion, with its extra options and exclusion zones. Each agrupacion holds up to three
     * nested loops, each ending on its own end tag and consuming its children, so the outer loops
     * never see nested tags. The id tag of an agrupacion is stored in location_id.
     */
    public Agrupacion parseaAgrupaciones(String s) {
        Agrupacion d = new Agrupacion();
        d.lista = new ArrayList<Agrupaciones>();
        if (s.startsWith("<?xml") == false) {
            int i = s.indexOf("<?xml");
            if (i >= 0) {
                s = s.substring(i);
            }
        }
        try {
            int eventType;
            xpp.setInput(new StringReader(s));
            eventType = xpp.getEventType();
            Agrupaciones di = new Agrupaciones();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("codigo")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }
                    if (eventType == XmlPullParser.TEXT)
                        d.codigo = xpp.getText();

                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("agrupacion")) {
                    di = new Agrupaciones();
                    // listaExtras is created for every agrupacion, so it is empty rather than
                    // unset when the element has no extra_options. zones is not assigned here; the
                    // zone branch below adds to whatever list the new Agrupaciones already has in
                    // that field.
                    di.listaExtras = new ArrayList<ExtraOptions>();

                    eventType = xpp.next();
                    while (eventType != XmlPullParser.END_TAG
                            || !xpp.getName().equals("agrupacion")) {
                        if ((eventType == XmlPullParser.START_TAG)
                                && xpp.getName().equals("nombre")) {
                            while (eventType != XmlPullParser.TEXT
                                    && eventType != XmlPullParser.END_TAG
                                    && eventType != XmlPullParser.END_DOCUMENT) {
                                eventType = xpp.next();
                            }
                            if (eventType == XmlPullParser.TEXT)
                                di.nombre = xpp.getText();

                        } else if ((eventType == XmlPullParser.START_TAG)
                                && xpp.getName().equals("id")) {
                            while (eventType != XmlPullParser.TEXT
                                    && eventType != XmlPullParser.END_TAG
                                    && eventType != XmlPullParser.END_DOCUMENT) {
                                eventType = xpp.next();
                            }
                            if (eventType == XmlPullParser.TEXT)
                                di.location_id = xpp.getText();

                        } else if ((eventType == XmlPullParser.START_TAG)
                                && xpp.getName().equals("show_extra_passengers")) {
                            // Both show_ flags are stored as the raw text, with no conversion to a
                            // boolean.
                            while (eventType != XmlPullParser.TEXT
                                    && eventType != XmlPullParser.END_TAG
                                    && eventType != XmlPullParser.END_DOCUMENT) {
                                eventType = xpp.next();
                            }
                            if (eventType == XmlPullParser.TEXT)
                                di.show_extra_passengers = xpp.getText();

                        } else if ((eventType == XmlPullParser.START_TAG)
                                && xpp.getName().equals("show_special_languages")) {
                            while (eventType != XmlPullParser.TEXT
                                    && eventType != XmlPullParser.END_TAG
                                    && eventType != XmlPullParser.END_DOCUMENT) {
                                eventType = xpp.next();
                            }
                            if (eventType == XmlPullParser.TEXT)
                                di.show_special_languages = xpp.getText();

                        } else if ((eventType == XmlPullParser.START_TAG)
                                && xpp.getName().equals("extra_options")) {
                            // Steps inside the extra_options wrapper. Only extra_option children
                            // become ExtraOptions, and any other child is skipped by the next() at
                            // the end of this loop.
                            eventType = xpp.next();
                            while (eventType != XmlPullParser.END_TAG
                                    || !xpp.getName().equals("extra_options")) {
                                if ((eventType == XmlPullParser.START_TAG)
                                        && xpp.getName().equals("extra_option")) {
                                    // One new object per extra_option. It is added to this
                                    // grouping's listaExtras after its end tag, in document order.
                                    ExtraOptions eo = new ExtraOptions();
                                    eventType = xpp.next();
                                    // Reads name and show of one option, both as text, until the
                                    // extra_option end tag.
                                    while (eventType != XmlPullParser.END_TAG
                                            || !xpp.getName().equals("extra_option")) {
                                        if ((eventType == XmlPullParser.START_TAG)
                                                && xpp.getName().equals("name")) {
                                            while (eventType != XmlPullParser.TEXT
                                                    && eventType != XmlPullParser.END_TAG
                                                    && eventType != XmlPullParser.END_DOCUMENT) {
                                                eventType = xpp.next();
                                            }
                                            if (eventType == XmlPullParser.TEXT)
                                                eo.name = xpp.getText();

                                        } else if ((eventType == XmlPullParser.START_TAG)
                                                && xpp.getName().equals("show")) {
                                            while (eventType != XmlPullParser.TEXT
                                                    && eventType != XmlPullParser.END_TAG
                                                    && eventType != XmlPullParser.END_DOCUMENT) {
                                                eventType = xpp.next();
                                            }
                                            if (eventType == XmlPullParser.TEXT)
                                                eo.show = xpp.getText();

                                        }
                                        eventType = xpp.next();
                                    }//while extra_option
                                    // Added once the option's end tag is reached. The following
                                    // next() steps off that end tag, so the wrapper loop stops
                                    // only on the extra_options end tag.
                                    di.listaExtras.add(eo);
                                }
                                eventType = xpp.next();
                            }
                        } else if ((eventType == XmlPullParser.START_TAG)
                                && xpp.getName().equals("zona_exclusiones")) {
                            //Parse Agrupacion -> Zona_Exclusiones -> Zona_exclusion
                            eventType = xpp.next();
                            // Same shape as the extra_options loop. Only zona_exclusion children
                            // create Zone objects, filled from zone_name and zone_id.
                            while (eventType != XmlPullParser.END_TAG
                                    || !xpp.getName().equals("zona_exclusiones")) {
                                if (    (eventType == XmlPullParser.START_TAG)
                                        && xpp.getName().equals("zona_exclusion")) {
                                    // A new Zone per zona_exclusion. zoneName and zoneId keep
                                    // their initial values when their tags are missing or empty.
                                    Zone zone = new Zone();
                                    eventType = xpp.next();
                                    while (eventType != XmlPullParser.END_TAG
                                            || !xpp.getName().equals("zona_exclusion")) {
                                        if ((eventType == XmlPullParser.START_TAG)
                                                && xpp.getName().equals("zone_name")) {
                                            while (eventType != XmlPullParser.TEXT
                                                    && eventType != XmlPullParser.END_TAG
                                                    && eventType != XmlPullParser.END_DOCUMENT) {
                                                eventType = xpp.next();
                                            }
                                            if (eventType == XmlPullParser.TEXT)
                                                zone.zoneName       = xpp.getText();

                                        } else if ((eventType == XmlPullParser.START_TAG)
                                                && xpp.getName().equals("zone_id")) {
                                            while (eventType != XmlPullParser.TEXT
                                                    && eventType != XmlPullParser.END_TAG
                                                    && eventType != XmlPullParser.END_DOCUMENT) {
                                                eventType = xpp.next();
                                            }
                                            if (eventType == XmlPullParser.TEXT)
                                                zone.zoneId         = xpp.getText();

                                        }
                                        eventType = xpp.next();
                                    }//while Zona_Exclusion -----------------------------------------
                                    // Added after the zona_exclusion end tag, so zones appear in
                                    // document order.
                                    di.zones.add(zone);
                                }
                                eventType = xpp.next();
                            }
                        }
                        // Moves within the agrupacion. After the extra_options or zona_exclusiones
                        // branch, this steps off that wrapper's end tag.
                        eventType = xpp.next();
                    }
                    // Added only at the agrupacion end tag, so a grouping cut short by an error is
                    // left out of lista.
                    d.lista.add(di);
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            // Earlier groupings and codigo stay in the returned Agrupacion when a later error
            // stops the walk.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return d;
    }

    public ConfiguracionCliente parseaConfiguracionCliente(String s) {
        // Reads client settings: codigo, descripcion and company (stored in empresa) at any depth
        // outside the repeated elements, plus one Extras per extra element and one Lenguajes per
        // lang element. Both lists are created before parsing, so a reply with no extras or
        // languages gives empty lists.
        ConfiguracionCliente d = new ConfiguracionCliente();
        d.listaExtras = new ArrayList<Extras>();
        d.listaLenguajes = new ArrayList<Lenguajes>();
        if (s.startsWith("<?xml") == false) {
            int i = s.indexOf("<?xml");
            if (i >= 0) {
                s = s.substring(i);
            }
        }
        try {
            int eventType;
            xpp.setInput(new StringReader(s));
            eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("codigo")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }
                    if (eventType == XmlPullParser.TEXT)
                        d.codigo = xpp.getText();

                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("descripcion")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }
                    if (eventType == XmlPullParser.TEXT)
                        d.descripcion = xpp.getText();

                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("company")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }
                    if (eventType == XmlPullParser.TEXT)
                        d.empresa = xpp.getText();

                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("extra")) {
                    // The name test does not depend on depth, so extra elements are read whether
                    // they sit under the root or inside a wrapper element.
                    Extras di = new Extras();
                    eventType = xpp.next();
                    // Reads spec_key and spec_description until the extra end tag. A descripcion
                    // inside an extra is skipped here and does not reach d.descripcion.
                    while (eventType != XmlPullParser.END_TAG
                            || !xpp.getName().equals("extra")) {
                        if ((eventType == XmlPullParser.START_TAG)
                                && xpp.getName().equals("spec_key")) {
                            while (eventType != XmlPullParser.TEXT
                                    && eventType != XmlPullParser.END_TAG
                                    && eventType != XmlPullParser.END_DOCUMENT) {
                                eventType = xpp.next();
                            }
                            if (eventType == XmlPullParser.TEXT)
                                di.spec_key = xpp.getText();

                        } else if ((eventType == XmlPullParser.START_TAG)
                                && xpp.getName().equals("spec_description")) {
                            while (eventType != XmlPullParser.TEXT
                                    && eventType != XmlPullParser.END_TAG
                                    && eventType != XmlPullParser.END_DOCUMENT) {
                                eventType = xpp.next();
                            }
                            if (eventType == XmlPullParser.TEXT)
                                di.spec_description = xpp.getText();

                        }

                        eventType = xpp.next();
                    }
                    // Appended after the extra end tag, keeping the server's order.
                    d.listaExtras.add(di);

                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("lang")) {
                    Lenguajes di = new Lenguajes();
                    eventType = xpp.next();
                    // Same pattern for languages: lang_key and lang_description, read until the
                    // lang end tag, with other children passed over.
                    while (eventType != XmlPullParser.END_TAG
                            || !xpp.getName().equals("lang")) {
                        if ((eventType == XmlPullParser.START_TAG)
                                && xpp.getName().equals("lang_key")) {
                            while (eventType != XmlPullParser.TEXT
                                    && eventType != XmlPullParser.END_TAG
                                    && eventType != XmlPullParser.END_DOCUMENT) {
                                eventType = xpp.next();
                            }
                            if (eventType == XmlPullParser.TEXT)
                                di.lang_key = xpp.getText();

                        } else if ((eventType == XmlPullParser.START_TAG)
                                && xpp.getName().equals("lang_description")) {
                            while (eventType != XmlPullParser.TEXT
                                    && eventType != XmlPullParser.END_TAG
                                    && eventType != XmlPullParser.END_DOCUMENT) {
                                eventType = xpp.next();
                            }
                            if (eventType == XmlPullParser.TEXT)
                                di.lang_description = xpp.getText();

                        }

                        eventType = xpp.next();
                    }
                    // Added after the lang end tag. A lang cut short by an error is not added.
                    d.listaLenguajes.add(di);

                }

                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            // Lists and fields filled before an error are returned as they stand.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Reads a sign-in reply into an FBResponse. descripcion, codigo, generated_password,
     * telephone, nombre and es_empresa (stored in empresa) are copied as text. Each country and
     * timezone element yields an id and name pair that is passed to add_country or add_timezone.
     */
    public FBResponse parseaFB(String s) {
        FBResponse er = new FBResponse();
        if (s.startsWith("<?xml") == false) {
            int i = s.indexOf("<?xml");
            if (i >= 0) {
                s = s.substring(i);
            }
        }
        try {
            int eventType;
            xpp.setInput(new StringReader(s));
            eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("descripcion")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }
                    if (eventType == XmlPullParser.TEXT)
                        er.descripcion = xpp.getText();
                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("codigo")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }

                    if (eventType == XmlPullParser.TEXT)
                        er.codigo = xpp.getText();
                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("generated_password")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }

                    if (eventType == XmlPullParser.TEXT)
                        er.generated_password = xpp.getText();
                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("telephone")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }

                    if (eventType == XmlPullParser.TEXT)
                        er.telephone = xpp.getText();
                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("nombre")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }

                    if (eventType == XmlPullParser.TEXT)
                        er.nombre = xpp.getText();
                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("es_empresa")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }

                    if (eventType == XmlPullParser.TEXT)
                        er.empresa = xpp.getText();
                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("country")) {
                    // Both values start as "" for each country element, because they are declared
                    // inside this branch. A missing id or name is passed on as "", never as a
                    // value from an earlier country.
                    String country_id ="";
                    String country_name = "";
                    eventType = xpp.next();
                    // Reads id and name in either order and skips other children. Because this
                    // loop consumes them, an id or name inside a country never reaches the outer
                    // branches.
                    while (eventType != XmlPullParser.END_TAG
                            || !xpp.getName().equals("country")) {
                        if ((eventType == XmlPullParser.START_TAG)
                                && xpp.getName().equals("id")) {
                            while (eventType != XmlPullParser.TEXT
                                    && eventType != XmlPullParser.END_TAG
                                    && eventType != XmlPullParser.END_DOCUMENT) {
                                eventType = xpp.next();
                            }
                            if (eventType == XmlPullParser.TEXT)
                                country_id = xpp.getText();

                        } else if ((eventType == XmlPullParser.START_TAG)
                                && xpp.getName().equals("name")) {
                            while (eventType != XmlPullParser.TEXT
                                    && eventType != XmlPullParser.END_TAG
                                    && eventType != XmlPullParser.END_DOCUMENT) {
                                eventType = xpp.next();
                            }
                            if (eventType == XmlPullParser.TEXT)
                                country_name = xpp.getText();

                        }
                        eventType = xpp.next();
                    }//while

                    // Called once per country element after its end tag, even when neither child
                    // was found.
                    er.add_country(country_id,country_name);
                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("timezone")) {
                    // Same pattern as country. The pair is fresh for each timezone element and is
                    // passed to add_timezone after its end tag.
                    String timezone_id ="";
                    String timezone_name ="";
                    eventType = xpp.next();
                    while (eventType != XmlPullParser.END_TAG
                            || !xpp.getName().equals("timezone")) {
                        if ((eventType == XmlPullParser.START_TAG)
                                && xpp.getName().equals("id")) {
                            while (eventType != XmlPullParser.TEXT
                                    && eventType != XmlPullParser.END_TAG
                                    && eventType != XmlPullParser.END_DOCUMENT) {
                                eventType = xpp.next();
                            }
                            if (eventType == XmlPullParser.TEXT)
                                timezone_id = xpp.getText();

                        } else if ((eventType == XmlPullParser.START_TAG)
                                && xpp.getName().equals("name")) {
                            while (eventType != XmlPullParser.TEXT
                                    && eventType != XmlPullParser.END_TAG
                                    && eventType != XmlPullParser.END_DOCUMENT) {
                                eventType = xpp.next();
                            }
                            if (eventType == XmlPullParser.TEXT)
                                timezone_name = xpp.getText();

                        }
                        eventType = xpp.next();
                    }//while
                    // One call per timezone element, in document order.
                    er.add_timezone(timezone_id, timezone_name);
                }



                // Single advance of the outer loop. After a country or timezone branch, it steps
                // off that element's end tag.
                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            // Pairs already passed to er and fields already set remain when an error stops the
            // walk.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return er;
    }


    /**
     * Reads sign-up lists into a SignValuesResponse: descripcion and codigo, plus every country
     * inside a countries wrapper and every timezone inside a timezones wrapper. Unlike parseaFB, a
     * bare country or timezone outside its wrapper is not matched by the outer loop and is
     * skipped.
     */
    public SignValuesResponse parseaSignValues(String s) {
        SignValuesResponse er = new SignValuesResponse();
        if (s.startsWith("<?xml") == false) {
            int i = s.indexOf("<?xml");
            if (i >= 0) {
                s = s.substring(i);
            }
        }
        try {
            int eventType;
            xpp.setInput(new StringReader(s));
            eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("descripcion")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }
                    if (eventType == XmlPullParser.TEXT)
                        er.descripcion = xpp.getText();
                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("codigo")) {
                    while (eventType != XmlPullParser.TEXT
                            && eventType != XmlPullParser.END_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xpp.next();
                    }

                    if (eventType == XmlPullParser.TEXT)
                        er.codigo = xpp.getText();
                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("countries")) {

                    // Declared once per wrapper, so they must be reset for each country element
                    // inside it.
                    String country_id ="";
                    String country_name = "";
                    eventType = xpp.next();
                    while (eventType != XmlPullParser.END_TAG
                            || !xpp.getName().equals("countries")) {
                        if ((eventType == XmlPullParser.START_TAG)
                                && xpp.getName().equals("country")) {
                            // Without this reset, a country lacking a child would reuse the
                            // previous country's value. For
                            // <country><id>7</id></country><country><name>A</name></country>, the
                            // pairs are ("7","") and ("","A"); without it the second would be
                            // ("7","A").
                            country_id = "";
                            country_name = "";
                            eventType = xpp.next();
                            // Reads id and name of one country until its end tag, and passes over
                            // any other child.
                            while (eventType != XmlPullParser.END_TAG
                                    || !xpp.getName().equals("country")) {

                                if ((eventType == XmlPullParser.START_TAG)
                                        && xpp.getName().equals("id")) {
                                    while (eventType != XmlPullParser.TEXT
                                            && eventType != XmlPullParser.END_TAG
                                            && eventType != XmlPullParser.END_DOCUMENT) {
                                        eventType = xpp.next();
                                    }
                                    if (eventType == XmlPullParser.TEXT)
                                        country_id = xpp.getText();

                                } else if ((eventType == XmlPullParser.START_TAG)
                                        && xpp.getName().equals("name")) {
                                    while (eventType != XmlPullParser.TEXT
                                            && eventType != XmlPullParser.END_TAG
                                            && eventType != XmlPullParser.END_DOCUMENT) {
                                        eventType = xpp.next();
                                    }
                                    if (eventType == XmlPullParser.TEXT)
                                        country_name = xpp.getText();
                                }
                                eventType = xpp.next();
                            }
                            // Called once per country after its end tag, in document order, even
                            // if both values are still "".
                            er.add_country(country_id,country_name);
                        }
                        // Steps off each country end tag or unmatched child. The wrapper loop ends
                        // on the countries end tag, which the outer next() then leaves.
                        eventType = xpp.next();
                    }//while
                } else if ((eventType == XmlPullParser.START_TAG)
                        && xpp.getName().equals("timezones")) {

                    String timezone_id ="";
                    String timezone_name = "";
                    eventType = xpp.next();
                    while (eventType != XmlPullParser.END_TAG
                            || !xpp.getName().equals("timezones")) {
                        if ((eventType == XmlPullParser.START_TAG)
                                && xpp.getName().equals("timezone")) {
                            // Reset per timezone for the same reason as the country values: the
                            // variables outlive each element inside the timezones wrapper.
                            timezone_id = "";
                            timezone_name = "";
                            eventType = xpp.next();
                            while (eventType != XmlPullParser.END_TAG
                                    || !xpp.getName().equals("timezone")) {

                                if ((eventType == XmlPullParser.START_TAG)
                                        && xpp.getName().equals("id")) {
                                    while (eventType != XmlPullParser.TEXT
                                            && eventType != XmlPullParser.END_TAG
                                            && eventType != XmlPullParser.END_DOCUMENT) {
                                        eventType = xpp.next();
                                    }
                                    if (eventType == XmlPullParser.TEXT)
                                        timezone_id = xpp.getText();

                                } else if ((eventType == XmlPullParser.START_TAG)
                                        && xpp.getName().equals("name")) {
                                    while (eventType != XmlPullParser.TEXT
                                            && eventType != XmlPullParser.END_TAG
                                            && eventType != XmlPullParser.END_DOCUMENT) {
                                        eventType = xpp.next();
                                    }
                                    if (eventType == XmlPullParser.TEXT)
                                        timezone_name = xpp.getText();
                                }
                                eventType = xpp.next();
                            }
                            // One add_timezone call per timezone element, after its end tag.
                            er.add_timezone(timezone_id,timezone_name);
                        }
                        eventType = xpp.next();
                    }
                }



                // Advances the outer walk, stepping off a wrapper's end tag after either list
                // branch.
                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            // Countries and timezones already passed to er stay there when a later error stops the
            // walk, and the partly filled response is returned.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return er;
    }
}
