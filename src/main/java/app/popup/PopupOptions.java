/*
 * Plain holder for one popup's settings: image and link URLs, texts, display period, key and a
 * never-show-again flag, each read and written through getters and setters with no checks.
 * FullscreenPopup reads message as the image path and compares period with "DAY".
 */
package app.popup;

public class PopupOptions
{
    /**
     * @return 노출 팝업 이미지
     */
    public String getImageUrl()
    {
        return imageUrl;
    }

    /**
     * @return 팝업 링크 URL
     */
    public String getLinkUrl()
    {
        return linkUrl;
    }

    /**
     * 결과의 Message에 출력될 팝업 이미지
     */
    private String imageUrl;

    /**
     * 결과의 Message에 출력될 팝업 링크
     */
    private String linkUrl;

    /**
     * 닫기 텍스트
     */
    private String closeText;

    /**
     * 팝업 노출 기간
     */
    private String period;

    /**
     * Only sets the flag; it is false until set, as boolean fields start false.
     */
    public void setNeverShowAgain(boolean neverShowAgain) {
        this.neverShowAgain = neverShowAgain;
    }

    /**
     * 팝업 재노출 여부
     */
    private boolean neverShowAgain;

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public String getCloseText()
    {
        return closeText;
    }

    public void setCloseText(String closeText)
    {
        this.closeText = closeText;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    /**
     * 팝업 제목
     */
    private String title;

    /**
     * 팝업 부제목
     */
    private String subtitle;

    /**
     * 팝업 메시지/아미지
     */
    private String message;

    /**
     * 팝업 버튼 텍스트
     */
    private String buttonText;

    /**
     * key
     */
    private String key;

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }

    public String getButtonText()
    {
        return buttonText;
    }

    public void setButtonText(final String buttonText)
    {
        this.buttonText = buttonText;
    }

    /**
     * Stored as given; FullscreenPopup needs it non-null when it builds the close-option label.
     */
    public void setPeriod(final String period) {
        this.period = period;
    }

    public boolean isNeverShowAgain()
    {
        return neverShowAgain;
    }

    /**
     * @return 노출 기간
     */
    public String getPeriod() {
        return period;
    }


    public String getKey() {
        return key;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    public void setLinkUrl(final String linkUrl)
    {
        this.linkUrl = linkUrl;
    }

    /**
     * onShown, onClosed, onFailed and onTapped have empty bodies, so calling them has no effect
     * unless a subclass overrides them.
     */
    public void onShown(String data)
    {

    }

    public void onClosed(String data)
    {

    }

    public void onFailed(String data)
    {

    }

    public void onTapped(String data)
    {

    }

}
