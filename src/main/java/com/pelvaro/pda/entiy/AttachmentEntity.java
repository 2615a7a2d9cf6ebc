package com.pelvaro.pda.entiy;

/**
 * 装车/卸车拍照附件（UpPictureEntity.operationAttachList 的元素）。
 * 所用属性 attachUrl、attachName、attachSuffix、attachFileStr、attSize 与 GlobalAttachmentEntity 相同，故直接继承。
 */
public class AttachmentEntity extends GlobalAttachmentEntity {
    private static final long serialVersionUID = 1L;
}
