/*
 * Runs one round of a drinking card game on a 480 by 800 world. The constructor reads preferences,
 * loads textures and rule texts, and builds a shuffled deck with a coloured cover card on top.
 * render draws the table and polls touches every frame. The deck is a list whose last element is
 * the visible card: a tap on the deck removes it, plays a sound and counts kings as they come to
 * the top, and the fourth king ends the round and shows the Exit and Retry buttons. The info and
 * settings icons open a dialog on a second stage, and the dialogOpen flag blocks deck taps until
 * that dialog's button closes it.
 */
package alsario.game.kingscup;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FitViewport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class GameScreen implements Screen {

    /**
     * World size in units. The camera, the viewport and every hit zone in render are computed from
     * these two values.
     */
    private float screenWidth = 480;
    private float screenHeight = 800;
    /**
     * drawStage makes render draw the button stage and enable its buttons; finished stops deck
     * taps and shows the end message. render sets both once kingCounter reaches 4.
     */
    private boolean drawStage, finished;
    private boolean drawStageDialog;
    /**
     * True while a dialog is on screen. render checks it before acting on a tap, because taps are
     * polled directly and do not pass through the stages.
     */
    private boolean dialogOpen;
    /**
     * Set by the first deck tap. Until then the settings dialog rebuilds the screen when the deck
     * colour changes.
     */
    private boolean started;
    /**
     * Counts kings that have become the top card, 0 to 4. It selects the counter image, and the
     * round ends when it reaches 4.
     */
    private int kingCounter = 0;
    /**
     * Preference values read once in the constructor. Unset keys fall through to the default
     * branches below: red deck and large size.
     */
    private String language = "";
    private String deck = "";

    /**
     * Shared game object that supplies the sprite batch and the font used for all drawing here.
     */
    final KingsCup game;
    /**
     * Passed unchanged to every GameScreen this one creates on retry or restart.
     */
    private ActionResolver resolver;
    private OrthographicCamera camera;
    /**
     * Scales the fixed world to the window. Both stages use it, so their coordinates match the
     * camera's.
     */
    private FitViewport viewport;
    /**
     * stage holds the Exit and Retry buttons and stageDialog holds the dialogs. The input
     * processor switches between the two.
     */
    private Stage stage, stageDialog;
    private Preferences prefs;
    private String deckSize;
    private Skin skin;
    private TextButton.TextButtonStyle textButtonStyle;
    private Skin uiSkin;
    private TextButton menuButton, retryButton, leaderButton;
    private Texture info, preferences;
    /**
     * Counter images, one for each king count from 0 to 4.
     */
    private Texture zero, one, two, three, four;

    /**
     * Deck in draw order. The last element is the card shown on top and the next one to be
     * removed.
     */
    private List<Card> cards;
    /**
     * Rule texts keyed by card ID. Both maps use the same keys, including "top" for the cover
     * card.
     */
    private LinkedHashMap<String, String> descriptions;
    private LinkedHashMap<String, String> descriptionsGer;
    private Sprite backgroundSprite;
    private Sound flipSound;

    public GameScreen(final KingsCup game, ActionResolver resolver) {
        this.game = game;
        this.resolver = resolver;
        camera = new OrthographicCamera();
        // Passing false puts the origin at the bottom left with y growing upward, which the hit
        // tests in render rely on.
        camera.setToOrtho(false, screenWidth, screenHeight);
        viewport = new FitViewport(screenWidth, screenHeight, camera);
        stage = new Stage(viewport);
        stageDialog = new Stage(viewport);

        prefs = Gdx.app.getPreferences("My Preferences");
        language = prefs.getString("lang");
        deck = prefs.getString("deck");
        deckSize = prefs.getString("size");

        skin = new Skin();
        // One white texture backs every button; newDrawable below tints it differently for each
        // button state.
        skin.add("white", new Texture(Gdx.files.internal("button.png")));
        skin.add("default", game.font);

        textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.up = skin.newDrawable("white", Color.WHITE);
        textButtonStyle.down = skin.newDrawable("white", Color.ORANGE);
        textButtonStyle.checked = skin.newDrawable("white", Color.BLUE);
        textButtonStyle.over = skin.newDrawable("white", Color.LIGHT_GRAY);
        textButtonStyle.font = skin.getFont("default");

        skin.add("default", textButtonStyle);
        uiSkin = new Skin(Gdx.files.internal("uiskin.json"));

        menuButton = new TextButton("Exit", textButtonStyle);
        // x is 240 + 45 = 285, so Exit spans 285 to 435 and Retry spans 45 to 195. Both sit 5
        // units above the bottom edge.
        menuButton.setX(screenWidth / 2 + 45);
        menuButton.setY(5);
        menuButton.setWidth(150);
        menuButton.setHeight(50);
        menuButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Calls the resolver first, then exits the application.
                resolver.showInterstitialAds();
                Gdx.app.exit();
            }
        });

        retryButton = new TextButton("Retry", textButtonStyle);
        retryButton.setX(45);
        retryButton.setY(5);
        retryButton.setWidth(150);
        retryButton.setHeight(50);
        retryButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                resolver.showInterstitialAds();
                // The fresh screen reshuffles and resets all counters; this screen's resources are
                // released only after the swap.
                game.setScreen(new GameScreen(game, resolver));
                dispose();
            }
        });

        leaderButton = new TextButton("Leader", textButtonStyle);
        // 480 / 3 / 2 - 75 gives x = 5.
        leaderButton.setX(screenWidth / 3 / 2 - 75);
        leaderButton.setY(5);
        leaderButton.setWidth(150);
        leaderButton.setHeight(50);
        leaderButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                resolver.getLeaderboardGPGS();
            }
        });

        stage.addActor(menuButton);
        stage.addActor(retryButton);

        // The buttons start inert. render enables them only once the round is finished, so taps on
        // their spots do nothing during play.
        for (Actor a : stage.getActors()) {
            a.setTouchable(Touchable.disabled);
        }

        info = new Texture(Gdx.files.internal("info.png"));
        preferences = new Texture(Gdx.files.internal("preferences.png"));
        zero = new Texture(Gdx.files.internal("0.png"));
        one = new Texture(Gdx.files.internal("1.png"));
        two = new Texture(Gdx.files.internal("2.png"));
        three = new Texture(Gdx.files.internal("3.png"));
        four = new Texture(Gdx.files.internal("4.png"));

        String cardsSize;
        // Any size other than "small", including an unset one, selects the full card folder.
        if (deckSize.equals("small")) {
            cardsSize = "cardssmall";
        } else {
            cardsSize = "cards";
        }

        cards = new ArrayList<>();
        FileHandle dir;
        // The folder is listed through a different relative path on Android than on other
        // platforms.
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            dir = Gdx.files.internal(cardsSize);
        } else {
            dir = Gdx.files.internal("./bin/" + cardsSize);
        }
        FileHandle[] directoryListing = dir.list();
        // If the folder cannot be listed, the deck stays empty apart from the cover card added
        // below.
        if (directoryListing != null) {

            for (FileHandle child : directoryListing) {

                // Each listed file becomes one card, with its texture loaded from the cards folder
                // by the listed name.
                Texture t = new Texture(Gdx.files.internal("cards/" + child.name()));
                // The ID is the part of the file name before the first underscore: a file named
                // "queen_x.png" gives "queen", which matches a description key.
                Card tmpCard = new Card(child.name().split("_")[0], t);
                // Any file name containing "king" marks the card as a king for the counter.
                if (child.name().contains("king")) {
                    tmpCard.setKing(true);
                }
                cards.add(tmpCard);
            }

        }


        // The deck is shuffled before the cover is added, so the cover always ends up last and
        // shows on top.
        Collections.shuffle(cards);
        Texture cardColor;
        // "d1" means grey and "d3" means blue; anything else, including "d2" or an unset value,
        // means red. settingsDialog preselects its boxes by the same mapping.
        if (deck.equals("d1")) {
            cardColor = new Texture(Gdx.files.internal("topgrey.png"));
        } else if (deck.equals("d3")) {
            cardColor = new Texture(Gdx.files.internal("topblue.png"));
        } else {
            cardColor = new Texture(Gdx.files.internal("topred.png"));
        }
        // The ID "top" selects the start instruction in both description maps.
        Card topCard = new Card("top", cardColor);
        cards.add(topCard);

        descriptions = new LinkedHashMap<String, String>();
        descriptions.put("top", "Tap on the card deck to start the game.");
        descriptions.put("2", "Two is -you-. This means that whoever picks the 2 card gets to choose " +
                "anybody they want in the game to drink.");
        descriptions.put("3", "Three is a staple in Kings Cup, -me-. Pick a 3 and you have to drink.");
        descriptions.put("4", "The four card incorporates the ladies by telling them they have to drink.");
        descriptions.put("5", "Bust a jive. The person who picks the 5 card has to do a dance " +
                "move. Then the next person has to do that dance move and add to it. " +
                "This continues until someone screws up and has to drink. Any time " +
                "you can get drunken uncoordinated people dancing you have to do it.");
        descriptions.put("6", "Six is -dicks-. All the guys prove that yes they are packing by drinking.");
        descriptions.put("7", "Seven equals -heaven-. All players reach for the sky. The last person has to drink." +
                " Great card when people aren\u2019t paying attention or someone is too drunk to realize a seven was picked.");
        descriptions.put("8", "Eight is -mate-. The player who picks the card chooses another player to " +
                "be their mate. This means when one of them drinks they both drink. Perfect for letting " +
                "the fine girl across the table know you are interested.");
        descriptions.put("9", "Nine is called -bust a rhyme-. The player who picked the card says a word " +
                "and everybody has to say a word that rhymes with it. Say for example the word is bite. " +
                "Other players would say fight, kite, tight, right, ect. This goes on until somebody " +
                "cannot think of a word that rhymes.");
        descriptions.put("10", "Ten is -categories-. The player who picked the card chooses a category. " +
                "Then everyone goes around and says something that fits in the category. Good categories to use " +
                "include types of liquor and types of cereal (there are tons of different cereals). " +
                "Whoever cannot think of anything in the category has to drink.");
        descriptions.put("jack", "The player who picks a Jack gets to -make a rule-. The rule can be anything " +
                "like 'say bipetiboo after each sentence'. If a player does not follow the rule, he has to drink. " +
                "A player who picks a jack can also delete a rule and the game continues.");
        descriptions.put("queen", "Queen is -questions-. The player who picks the card is the question master. This " +
                "player then can ask anyone else a question. If the person answers the question, he has to drink.");
        descriptions.put("king", "The first 3 people who pick a King have to pour some of their drink into the cup in " +
                "the middle. Whoever picks the last King ends the game and loses. This person has to chug whatever is in " +
                "the Kings Cup.");
        descriptions.put("ace", "Ace is -waterfall-. This starts with everyone chugging. Then the person who picked the " +
                "card can stop whenever he/she wants. This allows the next person to stop when he/she wants and so on and " +
                "so on. This version is classic because it does a great job of getting everyone plastered. " +
                "While also providing opportunities to berate people who suck at chugging.");

        // German texts under the same keys, used when the "lang" preference is "ger".
        descriptionsGer = new LinkedHashMap<>();
        descriptionsGer.put("top", "Tippe auf den Kartenstapel um das Spiel zu starten!");
        descriptionsGer.put("2", "2 steht fuer Dich. Wenn ein Spieler eine 2 zieht (egal welcher Farbe) " +
                "muss er einen anderen Spieler auswaehlen, der dann trinken muss. Der ausgewaehlte Spieler muss " +
                "fuer die Zeit trinken, die alle Spieler am Anfang des Spiels dafuer festgelegt haben, normalerweise ca. 5 Sekunden.");
        descriptionsGer.put("3", "3 steht fuer mich Wenn ein Spieler eine 3 zieht, muss er selber trinken.");
        descriptionsGer.put("4", "4 steht fuer Frauen. Wenn ein Spieler eine 4 zieht, muessen alle Frauen am Tisch trinken.");
        descriptionsGer.put("5", "5 steht fuer Tanz. Die Person die diese Karte zog, muss einen Tanzschritt auffuehren. " +
                "Die naechste Person muss diesen wiederholen und einen neuen hinzufuegen. Wenn jemand nicht mehr alle " +
                "Bewegungen schafft, muss er trinken.");
        descriptionsGer.put("6", "6 steht fuer Maenner. Wenn ein Spieler eine 6 zieht, muessen alle Maenner am Tisch trinken.");
        descriptionsGer.put("7", "7 steht fuer Himmel. Wenn ein Spieler eine 7 zieht, muessen alle Leute am Tisch so schnell " +
                "wie moeglich die Haende in die Luft strecken. Der letzte muss trinken.");
        descriptionsGer.put("8", "8 steht fuer Partner. Wenn ein Spieler eine 8 zieht, muss er einen anderen Spieler am Tisch " +
                "auswaehlen, der dann jedes Mal trinken muss, wenn er dran ist mit Trinken und umgekehrt. Wenn einer von beiden " +
                "vergisst zu trinken, wenn sein Partner trinkt, muss er noch einen Strafdrink zu sich nehmen.");
        descriptionsGer.put("9", "9 steht fuer Reim. Wenn ein Spieler eine 9 zieht, muss er ein Wort aussuchen und es laut sagen. " +
                "Nacheinander im Uhrzeigersinn muss dann jeder am Tisch ein Wort sagen, dass sich auf das erste Wort reimt, z.B. " +
                "Maus, Laus, Graus usw. Dabei darf man nicht mehr als 5 Sekunden brauchen. Das geht so weiter reihum, bis niemandem " +
                "mehr ein Reim einfaellt. Dieser Spieler muss dann einen Strafdrink zu sich nehmen.");
        descriptionsGer.put("10", "10 steht fuer Kategorie. Der Spieler der die Karte gezogen hat waehlt eine Kategorie. Darauf " +
                "nennt jeder Mitspieler ein Objekt aus dieser Kategorie. Zum Beispiel die Kategorie 'Schnaps'. " +
                "Wer als Erster kein Objekt nennen kann, muss trinken.");
        descriptionsGer.put("jack", "Bube steht fuer Regel. Wenn ein Spieler einen Buben zieht, hat er das Recht eine Regel " +
                "zu machen, die dann alle waehrend der gesamten Dauer des Spiels befolgen muessen. Z.B. koennte er eine Regel " +
                "aufgestellen, das niemand am Tisch das Bad benutzen darf, oder das niemand den anderen mit dem Vornamen " +
                "anreden darf. Jeder, der gegen die Regel verstoesst, muss einen trinken. Die einzige Moeglichkeit, eine Regel " +
                "loszuwerden ist, einen Buben zu ziehen und eine neue Regel aufzustellen, die sagt, dass die alte Regel nicht " +
                "mehr gilt.");
        descriptionsGer.put("queen", "Dame steht fuer Fragensteller. Wenn ein Spieler eine Dame zieht, wird er zum Fragensteller. " +
                "Das bedeutet, das jedes Mal wenn der Fragensteller eine Frage stellt und eine Antwort bekommt, der der die " +
                "Frage beantwortet, trinken muss. Der Fragensteller kann dies ausnutzen um Leute mit scheinbar harmlosen " +
                "Fragen reinzulegen wie z.B. 'wie spaet ist es?' Das geht so weiter, bis jemand anderes eine Dame zieht und " +
                "zum Fragesteller wird.");
        descriptionsGer.put("king", "Koenig steht fuer King's Cup. Wenn ein Spieler einen Koenig zieht, muss er etwas, das er " +
                "gerade trinkt, in das Glas in die Mitte des Tisches schuetten. Wer den vierten und letzten Koenig zieht, muss das " +
                "Gebraeu in der Mitte trinken und das Spiel ist beendet.");
        descriptionsGer.put("ace", "Ass steht fuer Wasserfall. Wenn ein Spieler ein Ass zieht, muessen alle Spieler ihren Drink " +
                "ansetzen und gleichzeitig anfangen zu trinken. Der Kartenzieher kann dann entscheiden wann er aufhoert zu trinken. " +
                "Erst darauf darf der rechte Nachbar entscheiden wann dieser aufhoert, sein Getraenk zu drinken usw. Derweil muessen " +
                "alle anderen weiter ihr Getraenk trinken, bis man beim letzten Spieler angekommen ist und dieser sich entscheidet aufzuhoeren.");


        Texture backgroundTexture = new Texture(Gdx.files.internal("background2.png"));
        backgroundSprite = new Sprite(backgroundTexture);

        // Loaded once and played on every card draw.
        flipSound = Gdx.audio.newSound(Gdx.files.internal("flip.mp3"));

        // Routes scene2d input to the button stage. Deck, info and settings taps are polled in
        // render, not handled by this stage.
        Gdx.input.setInputProcessor(stage);

    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        camera.update();
        game.batch.setProjectionMatrix(camera.combined);
        game.batch.begin();
        backgroundSprite.draw(game.batch);
        int counter = 0;
        // Each card is drawn 2 units right of the one before, so the list appears as a stack
        // fanning to the right. The last element is drawn last and lies on top; with 33 entries
        // the top card starts at x = 50 + 32 * 2 = 114.
        for (Card card : cards) {
            game.batch.draw(card.getTexture(), counter + 50, 300, 300, 450, 1, 1, 0, 0);
            counter += 2;
        }
        // The info icon covers x 50 to 150 and y 100 to 200, the same box the tap test below uses.
        // The preferences icon covers x 200 to 280 and y 110 to 190, while its tap zone is a
        // little wider at x 190 to 290.
        game.batch.draw(info, 50, 100, 100, 100, 1, 1, 0, 0);
        game.batch.draw(preferences, screenWidth / 2 - 40, 110, 80, 80, 1, 1, 0, 0);
        // The image is chosen by kingCounter; a value outside 0 to 4 would draw no counter.
        if (kingCounter == 0) {
            game.batch.draw(zero, screenWidth - 150, 70, 100, 200, 1, 1, 0, 0);
        } else if (kingCounter == 1) {
            game.batch.draw(one, screenWidth - 150, 70, 100, 200, 1, 1, 0, 0);
        } else if (kingCounter == 2) {
            game.batch.draw(two, screenWidth - 150, 70, 100, 200, 1, 1, 0, 0);
        } else if (kingCounter == 3) {
            game.batch.draw(three, screenWidth - 150, 70, 100, 200, 1, 1, 0, 0);
        } else if (kingCounter == 4) {
            game.batch.draw(four, screenWidth - 150, 70, 100, 200, 1, 1, 0, 0);
        }
        if (finished) {
            // Drawn near the top left, at y 780.
            game.font.draw(game.batch, "Game finished. Drink the cup!", 10, screenHeight - 20);
        }


        game.batch.end();

        // The stages are drawn after batch.end() because each Stage draws with its own batch. Once
        // the round ends, the buttons are made touchable on every frame.
        if (drawStage) {
            stage.draw();
            for (Actor a : stage.getActors()) {
                a.setTouchable(Touchable.enabled);
            }
        }

        if (drawStageDialog) {
            stageDialog.draw();

            // Set touchable enabled for the actors of stageDialog when
            // stageDialog is visible
            for (Actor a : stageDialog.getActors()) {
                a.setTouchable(Touchable.enabled);
            }
        }


        // justTouched is true only on the frame a touch begins, so holding a finger down draws a
        // single card.
        if (Gdx.input.justTouched()) {
            Vector3 v3 = new Vector3();
            v3.set(Gdx.input.getX(), Gdx.input.getY(), 0);
            // Converts window pixels (y down) into world units (y up), so the zones below match
            // the 480 by 800 layout at any window size.
            camera.unproject(v3);
            System.out.println(v3);
            // Deck taps are ignored while a dialog is open or after the fourth king.
            if (!dialogOpen && !finished) {
                // The deck zone is x 50 to 400 and y 300 to 750 (800 - 500 and 800 - 50). The
                // empty check guards the removal below.
                if (v3.y > screenHeight - 500 && v3.y < screenHeight - 50
                        && v3.x > 50 && v3.x < 400 && !cards.isEmpty()) {
                    started = true;
                    // Removes the top card and releases its texture. The first tap removes the
                    // cover card.
                    cards.remove(cards.size() - 1).getTexture().dispose();
                    flipSound.play();
                    if (!cards.isEmpty()) {
                        // The card just exposed is checked, so a king counts when it turns face
                        // up. If the card under the cover is a king, the first tap already counts
                        // it.
                        if (cards.get(cards.size() - 1).isKing()) {
                            kingCounter++;
                        }

                    }
                }
            }
            // Setting dialogOpen here also stops the settings check below from opening a second
            // dialog on the same touch.
            if (!dialogOpen) {
                if (v3.y < 200 && v3.y > 100 && v3.x >= 50 && v3.x < 150) {
                    dialogOpen = true;
                    drawStageDialog = true;
                    descriptionDialog();
                }
            }
            if (!dialogOpen) {
                if (v3.y < 190 && v3.y > 110 && v3.x >= screenWidth / 2 - 50 && v3.x < screenWidth / 2 + 50) {
                    dialogOpen = true;
                    drawStageDialog = true;
                    settingsDialog();
                }
            }
            // Checked after every touch, so the touch that exposes the fourth king ends the round
            // and shows the buttons at once.
            if (kingCounter == 4) {
                finished = true;
                drawStage = true;
            }

        }

    }

    /**
     * Shows the rule text for the current top card in the chosen language and hands input to the
     * dialog stage until Ok or Enter closes the dialog.
     */
    public void descriptionDialog() {
        // Input moves to the dialog stage so its button receives touches; result moves it back to
        // the button stage.
        Gdx.input.setInputProcessor(stageDialog);


        Label label;
        // The language is read from preferences each time, so a change saved in settings applies
        // to the next dialog without a restart.
        if (prefs.getString("lang").equals("ger")) {
            // Looks up the top card's ID; while the cover is on top this is the start instruction.
            label = new Label(descriptionsGer.get(cards.get(cards.size() - 1).getID()), uiSkin);
        } else {
            label = new Label(descriptions.get(cards.get(cards.size() - 1).getID()), uiSkin);
        }

        label.setWrap(true);
        label.setFontScale(0.9f);
        label.setAlignment(Align.center);

        // result runs when the button or Enter fires. It clears both flags so render acts on taps
        // again, returns input to the button stage and removes the dialog.
        Dialog dialog = new Dialog("", uiSkin, "dialog") {
            @Override
            protected void result(Object obj) {
                drawStageDialog = false;
                dialogOpen = false;
                Gdx.input.setInputProcessor(stage);
                remove();
            }
        };
        dialog.padTop(50).padBottom(50);
        // A fixed width of 400 makes the wrapped label break its lines inside the 480-wide world.
        dialog.getContentTable().add(label).width(400).row();
        dialog.getButtonTable().padTop(50);

        TextButton dbutton = new TextButton("Ok", textButtonStyle);
        dialog.button(dbutton, true);

        // Enter acts like the Ok button and passes the same value, true.
        dialog.key(Input.Keys.ENTER, true);

        dialog.invalidateHierarchy();
        dialog.invalidate();
        dialog.layout();

        // Show dialog on the stage.
        dialog.show(stageDialog);
    }

    /**
     * Builds a dialog with three sets of choices (deck colour, language, deck size), each
     * preselected from preferences. Its button saves all three and may rebuild the screen.
     */
    public void settingsDialog() {
        Gdx.input.setInputProcessor(stageDialog);

        Label deckLabel, langLabel, sizeLabel;
        deckLabel = new Label("Choose deck:", uiSkin);
        deckLabel.setWrap(true);
        deckLabel.setFontScale(0.9f);
        deckLabel.setAlignment(Align.center);

        langLabel = new Label("Choose language:", uiSkin);
        langLabel.setWrap(true);
        langLabel.setFontScale(0.9f);
        langLabel.setAlignment(Align.center);

        sizeLabel = new Label("Choose deck size: (restarts round!)", uiSkin);
        sizeLabel.setWrap(true);
        sizeLabel.setFontScale(0.9f);
        sizeLabel.setAlignment(Align.center);

        final CheckBox d1, d2, d3;
        d1 = new CheckBox("Grey", uiSkin);
        d2 = new CheckBox("Red", uiSkin);
        d3 = new CheckBox("Blue", uiSkin);
        // Same mapping as the constructor: "d1" is grey, "d3" is blue and anything else is red.
        if (prefs.getString("deck").equals("d1")) {
            d1.setChecked(true);
        } else if (prefs.getString("deck").equals("d3")) {
            d3.setChecked(true);
        } else {
            d2.setChecked(true);
        }

        final CheckBox ger, eng;
        ger = new CheckBox("German", uiSkin);
        eng = new CheckBox("English", uiSkin);
        if (prefs.getString("lang").equals("ger")) {
            ger.setChecked(true);
        } else {
            eng.setChecked(true);
        }

        final CheckBox smallDeck, largeDeck;
        largeDeck = new CheckBox("Large Deck (52 cards)", uiSkin);
        smallDeck = new CheckBox("Small Deck (32 cards)", uiSkin);
        // An unset size counts as large, as in the constructor.
        if (prefs.getString("size").equals("small")) {
            smallDeck.setChecked(true);
        } else {
            largeDeck.setChecked(true);
        }

        // Each ButtonGroup lets only one box of its set be checked at a time, so result reads one
        // choice per set.
        ButtonGroup bgd = new ButtonGroup();
        bgd.add(d1);
        bgd.add(d2);
        bgd.add(d3);
        ButtonGroup bgl = new ButtonGroup();
        bgl.add(ger);
        bgl.add(eng);
        ButtonGroup bgs = new ButtonGroup();
        bgs.add(smallDeck);
        bgs.add(largeDeck);

        // Add the check boxes as actors of the dialog stage
        stageDialog.addActor(d1);
        stageDialog.addActor(d2);
        stageDialog.addActor(d3);
        stageDialog.addActor(ger);
        stageDialog.addActor(eng);


        Dialog dialog = new Dialog("", uiSkin, "dialog") {
            @Override
            protected void result(Object obj) {
                // restart records whether any saved change needs a new screen.
                boolean restart = false;
                drawStageDialog = false;
                dialogOpen = false;
                // Input goes back to the button stage first; a rebuilt screen then routes input to
                // its own stage in its constructor.
                Gdx.input.setInputProcessor(stage);
                if (ger.isChecked()) {
                    prefs.putString("lang", "ger");
                } else {
                    prefs.putString("lang", "eng");
                }
                if (d1.isChecked()) {
                    // A new deck colour restarts only before the first draw; after that the colour
                    // is just stored for the next round. For example, switching red to grey before
                    // any tap restarts, but after one tap it only saves.
                    if (!prefs.getString("deck").equals("d1") && !started) {
                        restart = true;
                    }
                    prefs.putString("deck", "d1");
                } else if (d2.isChecked()) {
                    if (!prefs.getString("deck").equals("d2") && !started) {
                        restart = true;
                    }
                    prefs.putString("deck", "d2");
                } else {
                    if (!prefs.getString("deck").equals("d3") && !started) {
                        restart = true;
                    }
                    prefs.putString("deck", "d3");
                }
                if (largeDeck.isChecked()) {
                    // A switch to the other size restarts. An unset size counts as large, as in
                    // the constructor, so the first save restarts only for the small deck.
                    if (prefs.getString("size").equals("small")) {
                        restart = true;
                    }
                    prefs.putString("size", "large");
                } else {
                    if (!prefs.getString("size").equals("small")) {
                        restart = true;
                    }
                    prefs.putString("size", "small");
                }
                // Written to storage before a new GameScreen is built, because its constructor
                // reads these keys.
                prefs.flush();
                // The screen is swapped first and this one is disposed afterwards, the same order
                // the Retry button uses.
                if (restart) {
                    game.setScreen(new GameScreen(game, resolver));
                    dispose();
                }
                remove();
            }
        };
        dialog.padTop(50).padBottom(50);
        // Content rows in order: deck label, three colours, language label, two languages, size
        // label, then large and small, each 400 wide.
        dialog.getContentTable().add(deckLabel).width(400).row();
        dialog.getButtonTable().padTop(50);

        dialog.padTop(50).padBottom(50);
        dialog.getContentTable().add(d1).width(400).row();
        dialog.getContentTable().add(d2).width(400).row();
        dialog.getContentTable().add(d3).width(400).row();
        dialog.getButtonTable().padTop(50);

        dialog.padTop(50).padBottom(50);
        dialog.getContentTable().add(langLabel).width(400).row();
        dialog.getButtonTable().padTop(50);

        dialog.padTop(50).padBottom(50);
        dialog.getContentTable().add(ger).width(400).row();
        dialog.getContentTable().add(eng).width(400).row();
        dialog.getButtonTable().padTop(50);

        dialog.padTop(50).padBottom(50);
        dialog.getContentTable().add(sizeLabel).width(400).row();
        dialog.getButtonTable().padTop(50);

        dialog.padTop(50).padBottom(50);
        dialog.getContentTable().add(largeDeck).width(400).row();
        dialog.getContentTable().add(smallDeck).width(400).row();
        dialog.getButtonTable().padTop(50);

        // The button and the Enter key both lead into the same result handler.
        TextButton dbutton = new TextButton("Save and Exit", textButtonStyle);
        dialog.button(dbutton, true);

        dialog.key(Input.Keys.ENTER, true);

        dialog.invalidateHierarchy();
        dialog.invalidate();
        dialog.layout();

        // Show dialog on the stage.
        dialog.show(stageDialog);
    }

    @Override
    public void resize(int width, int height) {
    }

    /**
     * Input routing is set in the constructor and on dialog close, not here.
     */
    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        // Releases what this screen created. Drawn cards released their textures when removed.
        // The skin also holds game.font, which the next screen still draws with, so only the
        // skin's texture is released.
        flipSound.dispose();
        // Cards still in the list own their textures, including the cover if the deck was never
        // tapped.
        for (Card card : cards) {
            card.getTexture().dispose();
        }
        info.dispose();
        preferences.dispose();
        zero.dispose();
        one.dispose();
        two.dispose();
        three.dispose();
        four.dispose();
        backgroundSprite.getTexture().dispose();
        skin.get("white", Texture.class).dispose();
        uiSkin.dispose();
        stage.dispose();
        stageDialog.dispose();
    }
}
