import javax.microedition.lcdui.Graphics;

public final class LoadingPage extends BaseScreen {
    public BaseScreen prev;

    public BaseScreen next;

    public int total;

    /**
     * 加载界面构造函数
     */
    public LoadingPage(GameController c) {
        controller = c;
    }

    public final void onEnter() {
    }

    /**
     * Returns false and changes nothing when n is null. The previous page's onExit runs before the
     * next page's images are counted.
     */
    public final boolean load(BaseScreen p, BaseScreen n) {
        if (n == null) {
            return false;
        }

        prev = p;
        next = n;

        if (p != null) {
            prev.onExit();
        }

        total = next.resourcePaths.size();

        // With no images, the next page is entered at once and this page never becomes current, so
        // step never divides by a zero total.
        if (total <= 0) {
            finish();
        } else {
            controller.currentPage = this;
            index = 0;
        }
        return true;
    }
    
    private boolean loadNextItem() {
        if (index < total) {
            controller.loadImage((String) next.resourcePaths.elementAt(index));
            index++;
            return true;
        } else {
            return false;
        }
    }

    /**
     * One image is loaded per step, and the step after the last one calls finish.
     */
    public final void step() {
        drawProgress(index, total);
        if (!loadNextItem()) {
            finish();
        }
    }

    public final void onExit() {
    }

    public final void onKey(int key) {
    }

    private void drawProgress(int progress, int total) {
        if (prev == null) {
            return;
        }
        controller.graphics.setColor(0, 0, 0);
        controller.graphics.fillRect(0, 0, 240, 320);
        controller.graphics.setColor(255, 255, 255);
        controller.graphics.fillRoundRect(1, 270, 240, 50, 10, 10);
        controller.graphics.setColor(2448100);
        controller.graphics.fillRoundRect(3, 272, 235, 46, 10, 10);
        controller.graphics.setFont(TextUtil.font);
        controller.graphics.setColor(255, 255, 255);
        controller.graphics.drawString("读取中....", 30, 295, Graphics.TOP | Graphics.LEFT);
        // Percent done; for example, 3 of 12 images gives 25%.
        controller.graphics.drawString(new StringBuffer().append(progress * 100 / total).append("%").toString(), 140, 310, Graphics.HCENTER | Graphics.BASELINE);
    }

    private void finish() {
        if (next != null) {
            next.onEnter();
            controller.currentPage = next;
        }
    }
}
