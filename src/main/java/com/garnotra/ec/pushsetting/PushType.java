package com.garnotra.ec.pushsetting;

/**
 * The constructor discards code, so only name() and ordinal() carry meaning.
 */
public enum  PushType {
    manual(0), // 새소식 알림
    purchase(1), // 상품 구매 관련
    promotion(2), // 혜택 정보 수신
    auto(3), // 일반 알림
    popup(4), // 팝업창으로 수신
    etiquette(5), // 에티켓 푸시서비스
    all(10),
    old(100);

    PushType(int code) {}
}
