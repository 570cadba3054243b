package aiai.gui.menus.optionprovider.game;

/**
 * Opens the game's BoardGameGeek page (detail.bgg_url) in the browser; GameMenu.gameChanged shows the item (Context "bggUrl") only for
 * games that have one.
 */
public class VisitBggPageOption extends VisitGameUrlOption
{
    public VisitBggPageOption()
    {
        super("bgg_url", "bggUrl");
    }

    public String displayName()
    {
        return "Visit BoardGameGeek Page...";
    }

    public char mnemonic()
    {
        return 'B';
    }
}
