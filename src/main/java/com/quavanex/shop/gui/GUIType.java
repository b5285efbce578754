package com.quavanex.shop.gui;

/**
 * GUI 메뉴 타입을 정의하는 열거형
 * 각 타입은 서로 다른 인터페이스와 기능을 나타냄
 */
public enum GUIType {

    /** 메인 상점 화면 */
    MAIN_SHOP,
    
    /** 카테고리 화면 */
    CATEGORY,
    
    /** 수량 선택 화면 */
    QUANTITY_SELECT,
    
    /** 확인 구매/판매 화면 */
    CONFIRMATION,
    
    /** 판매 화면 */
    SELL,
    
    /** 관리자 편집 화면 */
    ADMIN_EDIT,
    
    /** 카테고리 편집 화면 */
    CATEGORY_EDIT,
    
    /** 위치 선택 화면 */
    POSITION_SELECT
}
