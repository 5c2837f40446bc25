/*
 * Runs the feeds through DataMine and DataStore and checks the categories, articles, comments and
 * forecasts that come out. settings runs before each test, so AppSettings holds the loaded URL
 * templates the handlers need. Most checks compare the compact string built by ids, so one
 * assertion covers the order, titles and article counts of a whole category list.
 */
package lt.talrevio.data.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import lt.talrevio.data.objects.Article;
import lt.talrevio.data.objects.Category;
import lt.talrevio.data.objects.Comment;
import lt.talrevio.data.objects.PaperSection;
import lt.talrevio.data.objects.WeatherData;
import lt.talrevio.tab.AppSettings;
import lt.talrevio.tab.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** The feed handlers and the data store, on the feeds the news-portal stand-in serves. */
public class DataTest extends AppTest {

    DataMine mine = new DataMine();
    DataStore ds = DataStore.getInstance();

    @Before
    public void settings() {
        mine.loadSettings();
    }

    /**
     * Writes each category as id:title:article count followed by ';'; category 2 titled Lietuvoje
     * with three articles gives "2:Lietuvoje:3;". Every category's articles list must be non-null.
     */
    static String ids(List<Category> cats) {
        StringBuilder b = new StringBuilder();
        cats.forEach(c -> b.append(c.id).append(':').append(c.title).append(':').append(c.articles.size()).append(';'));
        return b.toString();
    }

    @Test
    public void settingsAndTop6WithItsCategories() {
        AppSettings set = AppSettings.getSingletonObject();
        assertTrue(set.loaded);
        assertEquals("http://www.news-portal.example/_ipad/straipsnis.asp?id=#STR_ID#", set.news_article_by_id);
        List<Category> cats = mine.loadTop6();
        // TOP6 comes first under id 1001 with six articles, followed by the other categories in
        // feed order, each with the articles it has in that feed.
        assertEquals("1001:TOP6:6;2:Lietuvoje:3;3:Pasaulyje:3;4:Sportas:2;5:Verslas:2;", ids(cats));
        assertTrue(cats.get(0).full);
        // Only the TOP6 category is marked full here; Lietuvoje is not.
        assertFalse(cats.get(1).full);
        Article first = cats.get(0).articles.get(0);
        assertEquals("101", first.sid);
        assertEquals(3, first.commentCount);
        assertEquals("http://img.news.example/show_foto/?id=51001&s=5&f=4", first.icon.smallURL);
        // The small and large URLs differ only in the size value, 5 against 3, which matches the
        // handlers' size mapping.
        assertEquals("http://img.news.example/show_foto/?id=51001&s=3&f=4", first.icon.largeURL);
        assertNull(cats.get(1).articles.get(2).icon);
        // The section list has the same categories but no articles, so every count is 0.
        assertEquals("2:Lietuvoje:0;3:Pasaulyje:0;4:Sportas:0;5:Verslas:0;", ids(mine.loadNewsSections()));
        Category lt = new Category();
        lt.id = 2;
        // Loading Lietuvoje by itself gives four articles, one more than it carries in the TOP6
        // feed.
        assertEquals(4, mine.loadArticleListForCat(lt).size());
    }

    @Test
    public void newsAndNewspaperArticles() {
        Article news = new Article();
        news.sid = "101";
        Article a = mine.loadArticle(news);
        assertEquals("Rūta Petrauskienė", a.author);
        assertEquals(2, a.images.size());
        assertEquals("Atidarymo akimirka", a.images.get(1).info);
        // assertSame checks that the icon is the first image object itself, not an equal copy.
        assertSame(a.images.get(0), a.icon);

        Article paper = new Article();
        paper.sid = "901";
        paper.isPaper = true;
        a = mine.loadArticle(paper);
        // paragraph breaks become blank lines, the text opens with a tab, a lone newline a space
        assertEquals("\tKitų metų biudžeto projektas pateiktas Seimui.\n\nOpozicija žada pataisų.\n\n"
                + " Galutinis balsavimas numatytas prieš šventes.", a.text);
        // sectionID is only checked on the newspaper article.
        assertEquals(2, a.sectionID);
        assertEquals("61001", a.icon.id);
        assertEquals("http://img.news.example/show_foto/?id=61001&s=5&f=1", a.icon.largeURL);
        assertEquals("Seimo posėdžių salė", a.images.get(0).info);
    }

    @Test
    public void newspaperOpeningArticlesJoinTheFrontPage() throws Exception {
        PaperSection p = mine.loadNewspaper();
        // All newspaper categories have id 0. The opening articles join the front page, which
        // brings it to two.
        assertEquals("0:Pirmas puslapis:2;0:Aktualijos:2;0:Kultūra:1;", ids(p.cats));
        assertEquals("901", p.cats.get(0).articles.get(0).sid);
        assertTrue(p.cats.get(0).articles.get(0).isPaper);
        assertEquals("http://img.news.example/show_foto/?id=20261217&s=7&f=3", p.imageSrc);
        assertEquals("245", p.nrYearly);
        assertEquals("21045", p.nrTotal);

        // sections after the opening articles keep their own articles
        NewspaperHandler h = new NewspaperHandler();
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(h);
        reader.parse(new InputSource(new StringReader("<dienrastis><skiltis><pavadinimas>Pirmas puslapis</pavadinimas>"
                + "<str><str_id>1</str_id></str></skiltis><atidaromieji><str><str_id>2</str_id></str></atidaromieji>"
                + "<skiltis><pavadinimas>Sportas</pavadinimas><str><str_id>3</str_id></str></skiltis></dienrastis>")));
        // Sportas keeps only its own article 3, and the front page keeps only article 1.
        assertEquals("0:Pirmas puslapis:1;0:Sportas:1;", ids(h.getPaper().cats));
    }

    @Test
    public void videosGetFixedTitlesDropShortClipsAndMoveForward() {
        List<Category> cats = mine.loadVideoNews();
        // the fixed titles of 2525 and 1111 leave the titles of the categories after them alone
        assertEquals("0:TOP4:4;21:Reportažai:2;2525:Populiariausi:1;1111:Naujausi:2;22:Sportas:1;", ids(cats));
        Article clip = cats.get(1).articles.get(0);
        assertEquals("http://video.news.example/clips/711.mp4", clip.videoSrc);
        assertEquals("http://img.news.example/show_foto/?id=71101&s=1&f=2", clip.icon.largeURL);

        // The store puts TOP4 first, then 1111 and 2525, and then the plain categories by id,
        // unlike the feed order above.
        assertEquals("TOP4", ds.getTopVideo().title);
        assertEquals("0:TOP4:4;1111:Naujausi:2;2525:Populiariausi:1;21:Reportažai:2;22:Sportas:1;", ids(ds.video.cats));
    }

    @Test
    public void storeCachesUntilForced() {
        List<Article> list = ds.getArticlesByCatId(3, false);
        assertEquals(3, list.size());
        // Without force the store returns the cached list object itself; with force it builds a
        // new one.
        assertSame(list, ds.getArticlesByCatId(3, false));
        assertNotSame(list, ds.getArticlesByCatId(3, true));
        assertEquals(6, ds.getArticlesByCatId(1001, false).size());
        assertSame(ds.getCurrentPaper(), ds.getCurrentPaper());
        WeatherData vilnius = ds.getWeatherForCity("1");
        // Weather is cached per city id too, so a second request gives the same object.
        assertSame(vilnius, ds.getWeatherForCity("1"));
        assertEquals("Kaunas", ds.getWeatherForCity("2").city.title);
        assertEquals(4, vilnius.forecast.size());
        assertEquals("2026-12-17", vilnius.forecast.get(0).day);
    }

    @Test
    public void commentsByRangeNewestFirst() {
        // Asking for comments 2 to 6 gives five comments counted from the newest, numbered 7 down
        // to 3.
        List<Comment> page = mine.loadComments(1, "302", 2, 6);
        assertEquals(5, page.size());
        assertEquals("7", page.get(0).nr);
        assertEquals("Ignas", page.get(1).name);
        assertEquals("3", page.get(4).nr);
        // An article with no comments gives an empty list, not null.
        assertEquals(0, mine.loadComments(3, "712", 0, 9).size());
    }
}
