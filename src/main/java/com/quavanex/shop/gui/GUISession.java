package com.quavanex.shop.gui;

import com.quavanex.shop.data.Category;
import com.quavanex.shop.data.ShopItem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * 플레이어의 상점 GUI 세션 데이터 관리
 */
public class GUISession {
    
    /** 세션 소유자 UUID */
    private final UUID playerId;
    
    /** 현재 GUI 타입 */
    private GUIType type;
    
    /** 현재 페이지 (1부터 시작) */
    private int page;
    
    /** 카테고리 히스토리 (뒤로가기용) */
    private final Deque<Category> categoryHistory;
    
    /** 현재 카테고리 */
    private Category currentCategory;
    
    /** 선택된 아이템 */
    private ShopItem selectedItem;
    
    /** 선택된 슬롯 */
    private int selectedSlot;
    
    /** 선택된 수량 */
    private int quantity;
    
    /** 선택 가능한 최대 수량 */
    private int maxQuantity;
    
    /** 스택 모드 여부 */
    private boolean stackMode;
    
    /** 구매 모드 (true: 구매, false: 판매) */
    private boolean isBuying;
    
    /** 확인 화면의 누적 수량 */
    private int confirmationQuantity;

    /** 판매 아이템 목록 */
    private List<ItemStack> sellItems;
    
    /** 사용자 입력을 기다리는 타입 */
    private String pendingInputType;

    /** 카테고리 이동 모드 */
    private boolean isMovingCategory;
    
    /** 이동할 카테고리 */
    private Category categoryToMove;
    
    /**
     * 인벤토리 템플릿 (복제된 아이템 배열)
     */
    private ItemStack[] inventoryTemplate;
    
    /**
     * 새 GUI 세션 생성
     * 
     * @param player 플레이어
     * @param type 초기 GUI 타입
     */
    public GUISession(final Player player, final GUIType type) {
        this.playerId = player.getUniqueId();
        this.type = type;
        this.page = 1;
        this.categoryHistory = new ArrayDeque<>();
        this.quantity = 1;
        // This starting maximum stays in effect until an item is selected or setMaxQuantity is
        // called.
        this.maxQuantity = 64;
        this.stackMode = false;
        this.isBuying = true;
        this.confirmationQuantity = 0;
        this.sellItems = new ArrayList<>();
        this.categoryToMove = null;
        this.isMovingCategory = false;
        this.inventoryTemplate = null;
    }
    
    /**
     * 세션 소유자 UUID 반환
     * 
     * @return 플레이어 UUID
     */
    public UUID getPlayerId() {
        return playerId;
    }
    
    /**
     * 현재 GUI 타입 반환
     * 
     * @return GUI 타입
     */
    public GUIType getType() {
        return type;
    }
    
    /**
     * GUI 타입 설정
     * 
     * @param type 설정할 GUI 타입
     */
    public void setType(final GUIType type) {
        this.type = type;
    }
    
    /**
     * 현재 페이지 반환
     * 
     * @return 현재 페이지 (1부터 시작)
     */
    public int getPage() {
        return page;
    }
    
    /**
     * 페이지 설정
     * 
     * @param page 설정할 페이지
     */
    public void setPage(final int page) {
        // Values below 1 are raised to 1. There is no upper bound here or in nextPage.
        this.page = Math.max(1, page);
    }
    
    /**
     * 다음 페이지로 이동
     */
    public void nextPage() {
        // There is no upper limit, so callers must stop at the last page.
        page++;
    }
    
    /**
     * 이전 페이지로 이동
     */
    public void previousPage() {
        if (page > 1) {
            page--;
        }
    }
    
    /**
     * 현재 카테고리 반환
     * 
     * @return 현재 카테고리 또는 null
     */
    public Category getCurrentCategory() {
        return currentCategory;
    }
    
    /**
     * 현재 카테고리 설정
     * 
     * @param category 설정할 카테고리
     */
    public void setCurrentCategory(final Category category) {
        this.currentCategory = category;
    }
    
    /**
     * 카테고리를 히스토리에 추가
     * 
     * @param category 추가할 카테고리
     */
    public void pushCategoryHistory(final Category category) {
        // Null and a repeat of the top entry are ignored, so re-opening the same category does not
        // need two back steps. Repeats further down the stack are still allowed.
        if (category != null && (categoryHistory.isEmpty() || !categoryHistory.peek().equals(category))) {
            categoryHistory.push(category);
        }
    }
    
    /**
     * 이전 카테고리 반환 및 히스토리에서 제거
     * 
     * @return 이전 카테고리 또는 null
     */
    public Category popCategoryHistory() {
        // The top entry is the category being shown, so it is dropped first to reach the one
        // before it.
        if (!categoryHistory.isEmpty()) {
            categoryHistory.pop();
        }
        
        // Returns the entry that is now on top without removing it. It becomes the current
        // category again, and a later pop discards it. With one entry, the history empties and
        // null is returned.
        return categoryHistory.isEmpty() ? null : categoryHistory.peek();
    }
    
    /**
     * 카테고리 히스토리 존재 여부 확인
     * 
     * @return 히스토리가 있는지 여부
     */
    public boolean hasCategoryHistory() {
        return !categoryHistory.isEmpty();
    }
    
    /**
     * 선택된 아이템 반환
     * 
     * @return 선택된 아이템 또는 null
     */
    public ShopItem getSelectedItem() {
        return selectedItem;
    }
    
    /**
     * 선택된 아이템 설정
     * 
     * @param item 설정할 아이템
     */
    public void setSelectedItem(final ShopItem item) {
        this.selectedItem = item;
        
        if (item != null) {
            // A null item leaves the previous maxQuantity in place. The current quantity is not
            // re-clamped here, so it can exceed the new maximum until the next setQuantity call.
            this.maxQuantity = item.getMaxStackSize();
        }
    }
    
    /**
     * 선택된 슬롯 반환
     * 
     * @return 선택된 슬롯 번호
     */
    public int getSelectedSlot() {
        return selectedSlot;
    }
    
    /**
     * 선택된 슬롯 설정
     * 
     * @param slot 설정할 슬롯 번호
     */
    public void setSelectedSlot(final int slot) {
        this.selectedSlot = slot;
    }
    
    /**
     * 선택된 수량 반환
     * 모드(개/스택)에 관계없이 UI에 표시되는 수량을 반환
     * 
     * @return 표시 수량
     */
    public int getQuantity() {
        return quantity;
    }
    
    /**
     * 수량 설정
     * 
     * @param quantity 설정할 수량
     */
    public void setQuantity(final int quantity) {
        // The result is always at least 1. In stack mode maxQuantity is not the bound, because it
        // is the stack size used as a multiplier.
        if (stackMode) {
            // 스택 모드일 경우 1~64 사이로 제한
            this.quantity = Math.max(1, Math.min(quantity, 64));
        } else {
            // 개수 모드일 경우 최대 수량 제한
            this.quantity = Math.max(1, Math.min(quantity, maxQuantity));
        }
    }
    
    /**
     * 수량 추가
     * 
     * @param amount 추가할 수량
     */
    public void addQuantity(final int amount) {
        setQuantity(quantity + amount);
    }
    
    /**
     * 최대 수량 반환 (개수 모드 기준)
     * 
     * @return 최대 수량
     */
    public int getMaxQuantity() {
        return maxQuantity;
    }
    
    /**
     * 최대 수량 설정
     * 
     * @param maxQty 설정할 최대 수량
     */
    public void setMaxQuantity(final int maxQty) {
        this.maxQuantity = Math.max(1, maxQty);
    }
    
    /**
     * 실제 처리될 아이템 개수 반환
     * 스택 모드면 quantity * maxQuantity, 아니면 quantity 반환
     * 
     * @return 처리될 아이템 개수
     */
    public int getEffectiveQuantity() {
        // In stack mode the quantity counts stacks of maxQuantity items. For example, 3 stacks
        // with maxQuantity 16 gives 48 items. In count mode it counts single items.
        return stackMode ? quantity * maxQuantity : quantity;
    }
    
    /**
     * UI에 표시될 수량 반환
     * (getQuantity()와 동일)
     * 
     * @return UI 표시용 수량
     */
    public int getDisplayQuantity() {
        return quantity;
    }
    
    /**
     * 스택 모드 여부 반환
     * 
     * @return 스택 모드 여부
     */
    public boolean isStackMode() {
        return stackMode;
    }
    
    /**
     * 스택 모드 설정
     * 
     * @param stackMode 설정할 스택 모드
     */
    public void setStackMode(final boolean stackMode) {
        this.stackMode = stackMode;
        // The quantity's unit changes with the mode. Without this reset, a count of 40 items would
        // become 40 stacks.
        this.quantity = 1; // 모드 변경 시 수량 초기화
    }
    
    /**
     * 스택/개수 모드 토글
     */
    public void toggleStackMode() {
        setStackMode(!stackMode);
    }
    
    /**
     * 구매 모드 여부 반환
     * 
     * @return 구매 모드 여부
     */
    public boolean isBuying() {
        return isBuying;
    }
    
    /**
     * 구매 모드 설정
     * 
     * @param isBuying 설정할 구매 모드
     */
    public void setBuying(final boolean isBuying) {
        this.isBuying = isBuying;
    }
    
    /**
     * 확인 화면의 누적 수량 반환
     * 
     * @return 누적 수량
     */
    public int getConfirmationQuantity() {
        return confirmationQuantity;
    }
    
    /**
     * 확인 화면의 누적 수량 설정
     * 
     * @param quantity 누적 수량
     */
    public void setConfirmationQuantity(final int quantity) {
        this.confirmationQuantity = quantity;
    }
    
    /**
     * 판매 아이템 목록 반환
     * 
     * @return 판매 아이템 목록
     */
    public List<ItemStack> getSellItems() {
        // Returns the live list, not a copy.
        return sellItems;
    }
    
    /**
     * 판매 아이템 목록 설정
     * 
     * @param items 판매 아이템 목록
     */
    public void setSellItems(final List<ItemStack> items) {
        this.sellItems = items;
    }
    
    /**
     * 판매 아이템 목록 초기화
     */
    public void clearSellItems() {
        // Clears the list held by the session in place. A list passed to setSellItems is emptied
        // for its other holders too.
        this.sellItems.clear();
    }
    
    /**
     * 대기 중인 입력 타입 반환
     * 
     * @return 대기 중인 입력 타입
     */
    public String getPendingInputType() {
        return pendingInputType;
    }
    
    /**
     * 대기 중인 입력 타입 설정
     * 
     * @param pendingInputType 입력 타입
     */
    public void setPendingInputType(final String pendingInputType) {
        this.pendingInputType = pendingInputType;
    }
    
    /**
     * 이동할 카테고리 반환
     * 
     * @return 이동할 카테고리
     */
    public Category getCategoryToMove() {
        return categoryToMove;
    }
    
    /**
     * 이동할 카테고리 설정
     * 
     * @param category 이동할 카테고리
     */
    public void setCategoryToMove(final Category category) {
        this.categoryToMove = category;
    }
    
    /**
     * 이동 모드 여부 반환
     * 
     * @return 이동 모드 여부
     */
    public boolean isMovingCategory() {
        return isMovingCategory;
    }
    
    /**
     * 이동 모드 설정
     * 
     * @param moveMode 이동 모드 여부
     */
    public void setMovingCategory(final boolean moveMode) {
        this.isMovingCategory = moveMode;
    }
    
    /**
     * 인벤토리 템플릿 반환
     * 
     * @return 저장된 인벤토리 템플릿 또는 null
     */
    public ItemStack[] getInventoryTemplate() {
        // Returns the stored array itself, so callers can modify the template in place.
        return inventoryTemplate;
    }
    
    /**
     * 인벤토리 템플릿 설정
     * 
     * @param template 저장할 인벤토리 아이템 배열
     */
    public void setInventoryTemplate(final ItemStack[] template) {
        if (template != null) {
            // Each slot is cloned, so later changes to the caller's array or stacks do not alter
            // the template. Null slots stay null.
            this.inventoryTemplate = new ItemStack[template.length];
            for (int i = 0; i < template.length; i++) {
                this.inventoryTemplate[i] = template[i] != null ? 
                    template[i].clone() : null;
            }
        } else {
            this.inventoryTemplate = null;
        }
    }
    
    /**
     * 현재 인벤토리 상태를 템플릿으로 저장
     * clone하여 독립적인 사본 생성
     * 
     * @param inventory 저장할 인벤토리
     */
    public void saveInventoryTemplate(final Inventory inventory) {
        if (inventory == null) {
            this.inventoryTemplate = null;
            return;
        }
        
        // The template has one entry per inventory slot, including empty slots, so it can be
        // restored by index.
        this.inventoryTemplate = new ItemStack[inventory.getSize()];
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            this.inventoryTemplate[i] = item != null ? item.clone() : null;
        }
    }
    
    /**
     * 세션 데이터 초기화
     */
    public void reset() {
        // Restores the constructor's defaults. The owner and the current GUI type are kept.
        this.page = 1;
        this.categoryHistory.clear();
        this.currentCategory = null;
        this.selectedItem = null;
        this.selectedSlot = 0;
        this.quantity = 1;
        this.maxQuantity = 64;
        this.stackMode = false;
        this.isBuying = true;
        this.confirmationQuantity = 0;
        this.sellItems.clear();
        this.pendingInputType = null;
        this.categoryToMove = null;
        this.isMovingCategory = false;
        this.inventoryTemplate = null;
    }
}
