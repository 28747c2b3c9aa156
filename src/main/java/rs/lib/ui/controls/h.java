package rs.lib.ui.controls;

public class h extends Control {
}
