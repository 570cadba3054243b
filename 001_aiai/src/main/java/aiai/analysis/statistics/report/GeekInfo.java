/*
 * Fetches a game's rating, weight, publication year and user comments from the BGG XML API and
 * renders them as HTML report sections. doCalculations derives the game id from the domain's
 * bgg_url, parses two API responses into DOM trees and walks them with recurseElements, which
 * copies element attributes into the shared config map under the bgg_* keys. htmlTableOfContents
 * and paragraph read that same map afterwards and rely on doCalculations having stored the
 * KEY_COMMENTS map. updateRequired asks for a fetch until a publication year has been stored.
 */
package aiai.analysis.statistics.report;

import aiai.core.domain.DomainWrapper;
import aiai.core.utility.WorkerListener;
import aiai.core.utility.json.JSONParserException;
import aiai.core.utility.json.JSONUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Extract interesting game info from the BGG record, if provided.
 */
public class GeekInfo extends BaseGameStat {
  /**
   * The query string is built from these: the first parameter follows PARAM_START and each later
   * one follows PARAM_SEPARATOR.
   */
  private static final String PARAM_SEPARATOR = "&";

  private static final String PARAM_START = "?";

  // The most important stats we collect
  private static final String KEY_BASYESIAN_RATING = "bgg_bayesian_rating";

  /**
   * These keys hold the raw "value" attribute strings copied by recurseElements, not parsed
   * numbers.
   */
  private static final String KEY_RATING = "bgg_rating";

  private static final String KEY_RATING_SD = "bgg_rating_sd";

  private static final String KEY_RATING_VOTERS = "bgg_rating_voters";

  private static final String KEY_YEAR = "bgg_publication_year";

  private static final String KEY_WEIGHT = "bgg_weight";

  private static final String KEY_WEIGHT_VOTERS = "bgg_weight_voters";

  // Comment data
  private static final String KEY_COMMENTS = "bgg_comments";

  /**
   * Keys inside each per-user comment map; those maps sit in the KEY_COMMENTS map, keyed by
   * username.
   */
  private static final String KEY_COMMENT_USER = "bgg_comment_user";

  private static final String KEY_COMMENT_RATING = "bgg_comment_rating";

  private static final String KEY_COMMENT_TEXT = "bgg_comment_text";

  public GeekInfo(DomainWrapper dw, GameReport parent) throws IOException, JSONParserException {
    super(dw, parent);
  }

  @Override
  public void htmlTableOfContents(StringBuilder sb) {
    // The anchor is the class's simple name plus "_stats", matching the h2 id written in
    // paragraph.
    sb.append(
        "<li><a href=\"#" + this.getClass().getSimpleName() + "_stats\">BGG Stats</a></li>");
    @SuppressWarnings("unchecked")
    Collection<Map<String, Object>> comments = ((Map<String, Map<String, Object>>)config.get(KEY_COMMENTS)).values();
    // The comments link is added only when at least one comment was collected, matching
    // paragraph's early return before the comments section.
    if (comments != null && !comments.isEmpty()) {
      sb.append(
          "<li><a href=\"#" + this.getClass().getSimpleName() + "_comments\">BGG Ratings and Comments</a></li>");
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public void paragraph(StringBuilder report) {
    report.append("<div class=\"section\">");
    report.append("<h2 id=\"" + this.getClass().getSimpleName() + "_stats\">BGG Stats</h2>");

    String bggUrl = JSONUtilities.findString(dw.domConfig(), "bgg_url", "");

    // Top table
    report.append("<table class = \"compact_report\">");
    report.append("<tr>");
    report.append("<th>BGG Entry</th>");
    report.append("<td><a href=" + bggUrl + ">" + dw.domain().name() + "</a></td>");
    report.append("</tr>");
    report.append("<tr>");
    report.append("<th>BGG Rating</th>");
    // String.valueOf turns a missing key into the text "null", so an absent statistic shows as
    // "null" instead of failing inside escapeHtml.
    report.append("<td>" + escapeHtml(String.valueOf(config.get(KEY_RATING))) + "</td>");
    report.append("</tr>");
    report.append("<tr>");
    report.append("<th>#Voters</th>");
    report.append("<td>" + escapeHtml(String.valueOf(config.get(KEY_RATING_VOTERS))) + "</td>");
    report.append("</tr>");
    report.append("<tr>");
    report.append("<th>SD</th>");
    report.append("<td>" + escapeHtml(String.valueOf(config.get(KEY_RATING_SD))) + "</td>");
    report.append("</tr>");
    report.append("<tr>");
    report.append("<th>BGG Weight</th>");
    report.append("<td>" + escapeHtml(String.valueOf(config.get(KEY_WEIGHT))) + "</td>");
    report.append("</tr>");
    report.append("<tr>");
    report.append("<th>#Voters</th>");
    report.append("<td>" + escapeHtml(String.valueOf(config.get(KEY_WEIGHT_VOTERS))) + "</td>");
    report.append("</tr>");
    report.append("<tr>");
    report.append("<th>Year</th>");
    report.append("<td>" + escapeHtml(String.valueOf(config.get(KEY_YEAR))) + "</td>");
    report.append("</tr>");
    report.append("</table>");
    report.append("</div>");

    // Comments table
    @SuppressWarnings("unchecked")
    Collection<Map<String, Object>> comments = ((Map<String, Map<String, Object>>)config.get(KEY_COMMENTS)).values();
    // With no comments, the stats section is already closed and the comments section is left out
    // entirely.
    if (comments == null || comments.isEmpty()) return;

    report.append("<div class=\"section\">");
    report.append("<h2 id=\"" + this.getClass().getSimpleName() + "_comments\">BGG Ratings and Comments</h2>");
    report.append("<table class = \"wide_report\">");
    report.append("<tr><th>User</th><th>Rating</th><th>Comment</th></tr>");

    for (Map<String, Object> comment : comments) {
      // recurseElements stores only Strings here; rating and text may be absent because empty
      // attributes are never stored, while the user key is always set when the map is created.
      String text=(String)comment.get(KEY_COMMENT_TEXT);
      String username=(String)comment.get(KEY_COMMENT_USER);
      String rating=(String)comment.get(KEY_COMMENT_RATING);

      report.append("<tr><td>"+escapeHtml(String.valueOf(username))+"</td><td>"+((rating==null)?"":escapeHtml(rating))+"</td><td>"+((text==null)?"":escapeHtml(text))+"</td></tr>");

    }
    report.append("</table>");
    report.append("</div>");
  }

  @SuppressWarnings("unchecked")
  @Override
  protected void doCalculations(WorkerListener listener) {
    System.out.println("In GeekInfo.doCalculations()");

    // Here's where calculations are performed
    config.put(KEY_COMMENTS, new HashMap<String,Map<String, Object>>());

    try {
      // Get data - implemented only for BGG for now. The system property aiai.bgg.api points the
      // lookup at another address (e.g. a local stand-in of the XML service).
      String API = System.getProperty("aiai.bgg.api", "https://www.boardgamegeek.com/xmlapi2/thing");
      String bggUrl = JSONUtilities.findString(dw.domConfig(), "bgg_url", "");

      // For a URL ending ".../boardgame/123/some-name", gameId returns "123".
      String gameId = gameId(bggUrl);

      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      // Don't resolve external entities or DTDs in the fetched documents
      dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      dbFactory.setExpandEntityReferences(false);
      DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
      // Yields API + "?id=123&stats=1&ratingcomments=1" for game id 123.
      String query = API +
                     PARAM_START +
                     "id="+gameId +
                     PARAM_SEPARATOR +
                     "stats=1" +
                     PARAM_SEPARATOR +
                     "ratingcomments=1";

      // DocumentBuilder.parse(String) treats the string as a URI, so this call performs the
      // network request.
      Document doc = dBuilder.parse(query);
      Element rootElement = doc.getDocumentElement();
      rootElement.normalize();

      // Starting from the document's children lets the root element itself be matched as well as
      // its descendants.
      recurseElements(doc.getChildNodes());

      // Pause between the two queries (aiai.bgg.pauseMs, 6 s by default).
      Thread.sleep(Long.getLong("aiai.bgg.pauseMs", 6000L));

      // Comment elements from this second response merge into the same per-user maps, so a user
      // present in both responses gets one row, with later non-empty values overwriting earlier
      // ones.
      query = API +
              PARAM_START +
              "id=" + gameId +
              PARAM_SEPARATOR +
              "comments=1";
      doc = dBuilder.parse(query);

      rootElement = doc.getDocumentElement();
      rootElement.normalize();

      recurseElements(doc.getChildNodes());
    } catch (IOException | ParserConfigurationException | SAXException e) {
      // On failure the config keeps whatever was stored before the error; if no year was stored,
      // updateRequired stays true and the fetch is retried later.
      e.printStackTrace();
    }
    catch(InterruptedException e) {
      e.printStackTrace();
      // Restores the interrupt flag that catching InterruptedException cleared, so callers can
      // still see it.
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Walks the DOM depth-first in document order and copies recognised elements into config; an
   * element name seen more than once overwrites the earlier value, so the last one in document
   * order wins.
   */
  @SuppressWarnings("unchecked")
  private void recurseElements(NodeList nList)
  {
    for (int temp = 0; temp < nList.getLength(); temp++) {
      Node nNode = nList.item(temp);

      // Text, comment and other non-element nodes are skipped, including their children.
      if (nNode.getNodeType() != Node.ELEMENT_NODE) continue;

      switch (nNode.getNodeName())
      {
        case "yearpublished":
          config.put(KEY_YEAR, ((Element)nNode).getAttribute("value"));
          break;

        case "average":
          config.put(KEY_RATING, ((Element)nNode).getAttribute("value"));
          break;

        case "bayesaverage":
          config.put(KEY_BASYESIAN_RATING, ((Element)nNode).getAttribute("value"));
          break;

        case "stddev":
          config.put(KEY_RATING_SD, ((Element)nNode).getAttribute("value"));
          break;

        case "numweights":
          config.put(KEY_WEIGHT_VOTERS, ((Element)nNode).getAttribute("value"));
          break;

        case "averageweight":
          config.put(KEY_WEIGHT, ((Element)nNode).getAttribute("value"));
          break;

        case "usersrated":
          config.put(KEY_RATING_VOTERS, ((Element)nNode).getAttribute("value"));
          break;

        case "comment":
        {
          Map<String, Map<String,Object>> comments = (Map<String,Map<String,Object>>)config.get(KEY_COMMENTS);

          String username = ((Element) nNode).getAttribute("username");
          // Comments are keyed by username, so repeated entries for the same user merge into one
          // map and one table row.
          Map<String, Object> comment = comments.get(username);
          if (comment == null) {
            comment = new HashMap<String, Object>();
            comment.put(KEY_COMMENT_USER, username);
            comments.put(username, comment);
          }

          String rating = ((Element) nNode).getAttribute("rating");
          String text = ((Element) nNode).getAttribute("value");
          // don't capture empty values.
          if (!rating.isEmpty()) comment.put(KEY_COMMENT_RATING, rating);
          if (!text.isEmpty()) comment.put(KEY_COMMENT_TEXT, text);

          break;
        }

      }

      // Recursion runs after the switch so children of matched elements are searched too.
      if (nNode.hasChildNodes()) recurseElements(nNode.getChildNodes());
    }
  }

  /**
   * Replaces the five characters significant in HTML text and attributes; s must be non-null,
   * which is why callers pass String.valueOf or check for null first.
   */
  private static String escapeHtml(String s) {
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  private static final String gameId(String bggUrl) {
    String[] temp = bggUrl.split("boardgame/");
    // Without "boardgame/" the id is "", and the query is sent as "id=" with no value.
    if (temp.length < 2) return "";
    temp = temp[1].split("/");
    return temp[0];
  }

  @Override
  protected boolean updateRequired() {
    // The year serves as the marker of a completed fetch, since recurseElements stores it only
    // when a yearpublished element was parsed.
    return (!config.containsKey(KEY_YEAR));
  }

  @Override
  protected List<String> results() {
    // Order must match headers(): rating, rating voters, weight.
    List<String> results = new ArrayList<String>();
    results.add(String.valueOf(config.get(KEY_RATING)));
    results.add(String.valueOf(config.get(KEY_RATING_VOTERS)));
    results.add(String.valueOf(config.get(KEY_WEIGHT)));
    return results;
  }

  @Override
  protected List<String> headers() {
    List<String> headers = new ArrayList<String>();
    headers.add("BGG Rating");
    headers.add("#Voters");
    headers.add("Weight");
    return headers;
  }

  @Override
  public void setParams(Map<String, Object> params) {
    // NOP
  }

  @Override
  public Map<String, Object> params() {
    // NOP
    return new HashMap<String,Object>();
  }

  @Override
  public boolean isGameConsumer() {
    // No need for game definition
    return false;
  }
}
