/**
 * Stand-in for the paid SMS sender, a billing service that is not rebuilt here. It sends nothing
 * and answers every message as not sent, so the activation stays unpaid.
 */
public class SubScreen {
    public CardGameScreen owner;

    public SubScreen(GameController controller) {
    }

    /**
     * Asks to send message number level (1 to 3); the answer goes to owner.onSmsResult.
     */
    public void setLevel(int level) {
        owner.onSmsResult(false, level);
    }
}
