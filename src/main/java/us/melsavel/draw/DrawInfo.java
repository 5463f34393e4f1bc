/*
 * Serializable holder pairing a drawn item's path, order and name.
 */
package us.melsavel.draw;

import java.io.Serializable;

/**
 * 描画情報を保持するクラス.
 * 
 */
public final class DrawInfo implements Serializable {
    public String path;
    public int order;
    public String name;
}
